/*
 * Shows an Alipay payment page in a WebView, using HTML that the server builds from the current
 * product and order held by IxnoNexCommon. onCreate sets up the WebView and registers the
 * activity, then calls getAliHtml. getAliHtml starts a background thread that hands a request to
 * GSRequestTool; onRequestStart supplies the URL, and a JSONObject result's "html" field is loaded
 * into the page. The mAlive flag is returned by both getActivityRunnable methods, and onResult and
 * onFailed close the activity.
 */
package com.cq.cqpay;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestResultInterface;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayWebViewActivity extends GSYJActivity implements RequestResultInterface {

    /**
     * True from onCreate until the back press or onDestroy.
     */
    private boolean mAlive;
    private WebView webView;
    private String session = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_webview_layout);
        mAlive = true;
        IxnoNexCommon.getInstance().addActivity(this);
        webView = (WebView) findViewById(R.id.wb_ali);
        webView.requestFocus();
        session = IxnoNexCommon.getInstance().getSession();
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // A plain WebViewClient keeps page navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        getAliHtml();
    }


    @Override
    public void onResult() {
        finish();
    }

    @Override
    public void onFailed() {
        finish();
    }

    @Override
    public boolean getActivityRunnable() {
        return mAlive;
    }

    public void getAliHtml() {
        new Thread() {
            public void run() {
                // Read once on the worker thread before the request starts, so the URL uses the
                // order number current at that moment.
                final String morder_server = IxnoNexCommon.getInstance().getGameOrder_no();
                GSRequestTool.startRequest(new GSRequestInterface() {
                    @Override
                    public String onRequestStart() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("product_id", IxnoNexCommon.getInstance().getProductName());
                        map.put("extra_params", IxnoNexCommon.getInstance().getProductEx());
                        map.put("out_order_no",morder_server);
                        // The query carries product_id, extra_params and out_order_no on the
                        // relative path pay/alipayqrcoden/request.
                        return NetWorkUrlTool.initUrl(AlipayWebViewActivity.this, "pay/alipayqrcoden/request?",map);
                    }
                    @Override
                    public void onRequestFinish(Object obj) {
                        // Any result that is not a JSONObject is ignored, leaving the page blank.
                        if (obj instanceof JSONObject) {
                            JSONObject jsonobject = (JSONObject) obj;
                            String html;
                            String httpOrder = null;
                            try {
                                // If "html" or "order_no" is absent, getString throws and nothing
                                // is loaded, because the load comes after both reads.
                                html = jsonobject.getString("html");
                                httpOrder = jsonobject.getString("order_no");
                                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        PrintUtils.i("出错的问题" + error);
                        // The failure text is both logged and shown to the user.
                        Toast.makeText(AlipayWebViewActivity.this,error , Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean getActivityRunnable() {
                        PrintUtils.i("出错的问题mAlive" + mAlive);
                        return mAlive;
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAlive = false;
        // Runs on every destroy, whether the payment completed or not.
        IxnoNexCommon.getInstance().onExitSdk();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super.onBackPressed(), so getActivityRunnable reports false from then on.
        mAlive = false;
    }

}
