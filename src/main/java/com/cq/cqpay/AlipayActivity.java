/*
 * Shows an Alipay QR-code payment page for the order held by the shared IxnoNexCommon instance.
 * onCreate sets up a WebView, hidden behind a progress bar until a page finishes loading, and
 * records the screen width. onInit shows the price and calls getAliHtml, which requests a QR-code
 * URL on a background thread and loads it into the WebView. The returned order number goes to
 * RequestResultTool, which calls back onResult or onFailed; both finish the activity.
 * mRequestThreadEnable is the flag both request tools read through getActivityRunnable, and onStop
 * and onDestroy clear it so their work can stop once the screen goes away.
 */
package com.cq.cqpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because setJavaScriptEnabled(true) is called on the WebView in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AlipayActivity extends GSYJActivity implements RequestResultInterface {
    private static final String TAG = "AlipayActivity";
    public static final String KEY_ALIPAY_URL = "alipay_url";
    private String mAliOrder;
    /**
     * Cleared on stop, destroy and back, but only logged; the request callbacks read
     * mRequestThreadEnable instead.
     */
    protected boolean mAlive;

    private WebView webView;
    private ProgressBar mPbBar;
    /**
     * Filled in onCreate and read later on the request thread for the density used in the "px"
     * parameter, so onCreate must run before getAliHtml.
     */
    private DisplayMetrics outMetrics;
    private int mdpi = DisplayMetrics.DENSITY_MEDIUM;
    private int mScreenWidth = 0;

    /**
     * Returned by both getActivityRunnable methods; set true in onCreate and false in onStop and
     * onDestroy.
     */
    private boolean mRequestThreadEnable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_new_last_pay);

        IxnoNexCommon.getInstance().addActivity(this);
        webView = (WebView) findViewById(R.id.alipay_code_new_last);
        mPbBar = (ProgressBar) findViewById(R.id.alipay_pb);
        mPbBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        webView.requestFocus();
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient());
        WindowManager manager = getWindowManager();
        outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        PrintUtils.i("density：" + mScreenWidth + "height2:");
        // The page stays invisible until onPageFinished, so the user sees the progress bar rather
        // than a half-drawn QR code.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mPbBar.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() { //屏蔽webview手动滑动
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag events are consumed; returning false for taps and other actions lets
                // them still reach the page.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        mAlive = true;
        mRequestThreadEnable = true;
    }

    @Override
    public void onInit() {
        super.onInit();
        TextView et = (TextView) findViewById(R.id.alipay_price_new_last);
        et.setText(IxnoNexCommon.getInstance().getPrice() + "");
        mPbBar = (ProgressBar) findViewById(R.id.alipay_pb);
        getAliHtml();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestThreadEnable = false;
        mAlive = false;
        IxnoNexCommon.getInstance().onExitSdk();
    }

    /**
     * The result is rounded to the nearest pixel, e.g. density 1.5 gives 190 * 1.5 + 0.5 = 285.5,
     * truncated to 285.
     */
    public static int dip2px(Context context) {
        //固定大小 190dp
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (190 * density + 0.5f);
    }

    /**
     * Returns null if the package lookup throws, so callers reading versionName depend on the
     * lookup succeeding.
     */
    private PackageInfo getPackageInfo(AlipayActivity context) {

        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void getAliHtml() {
        new Thread() {
            public void run() {
                // Read once on the background thread and captured as final so the anonymous
                // request object can use it.
                final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
                GSRequestTool.startRequest(new GSRequestInterface() {
                    @Override
                    public String onRequestStart() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("product_id", IxnoNexCommon.getInstance().getProductName());
                        map.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
                        // A width in density-independent units scaled to a 1.5 baseline, e.g.
                        // width 1920 at density 2.0 gives 0.2 * 1920 * 0.75 = 288.0, sent as the
                        // string "288.0".
                        map.put("px", (0.2 * mScreenWidth * (1.5 / outMetrics.density)) + "");
                        map.put("out_order_no",morder_server);
                        map.put("version", getPackageInfo(AlipayActivity.this).versionName);
                        return NetWorkUrlTool.initUrl(AlipayActivity.this, "pay/alipayqrcoden/request?",map);
                    }

                    @Override
                    public void onRequestFinish(Object obj) {
                        // Results that are not a JSONObject are ignored, leaving the progress bar
                        // showing.
                        if (obj instanceof JSONObject) {
                            webView.setVisibility(View.VISIBLE);
                            TextView et1 = (TextView) findViewById(R.id.alipay_price_new_last);
                            et1.setText( IxnoNexCommon.getInstance().getPrice()+ "");
                            JSONObject jsonobject = (JSONObject) obj;
                            String qrcode_url;
                            String httpOrder = null;
                            try {
                                // If either key is missing, getString throws before loadUrl, so no
                                // page is loaded and no result tracking starts.
                                qrcode_url = jsonobject.getString("qrcode_url");
                                httpOrder = jsonobject.getString("order_no");
                                webView.loadUrl(qrcode_url);
                                // The same activity is passed as both context and callback target,
                                // so the result ends in onResult or onFailed below.
                                RequestResultTool.handleResult(httpOrder, AlipayActivity.this, AlipayActivity.this, 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        // The error text is shown as is and the activity stays open.
                        Toast.makeText(AlipayActivity.this,error , Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean getActivityRunnable() {
                        PrintUtils.i("出错的问题mAlive"+mAlive);
                        return mRequestThreadEnable;
                    }
                });
            }
        }.start();
    }


    @Override
    protected void onStop() {
        // Leaving the screen for any reason ends the payment page; the flags are also cleared so
        // any running request loops stop.
        finish();
        mAlive = false;
        mRequestThreadEnable = false;
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        mAlive = false;
    }

    /**
     * 提交做成功后的回掉
     */
    @Override
    public void onResult() {
        PrintUtils.i("支付成功回调==> onResult()");
        // On success, closing the activity also triggers onDestroy, which calls
        // IxnoNexCommon.onExitSdk.
        finish();
    }

    @Override
    public boolean getActivityRunnable() {
        // RequestResultTool reads this through the interface, so it stops once the activity is
        // stopped or destroyed.
        return mRequestThreadEnable;
    }

    @Override
    public void onFailed() {
        // On failure, closes the page with no message shown.
        finish();

    }
}
