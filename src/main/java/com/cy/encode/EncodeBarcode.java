/*
 * Renders a QR code bitmap for the data and size given to the constructor. get2DCodeBitmap hands
 * encodeBarcode to a shared single-thread executor and then waits for it, so each call is still
 * synchronous for the caller. encodeBarcode caps the requested size to fit the screen, then passes
 * the data and size to QRCodeEncoder. Failures are printed and give null.
 */
package com.cy.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.WriterException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 生成二维码图片
 */
public class EncodeBarcode {

    /**
     * Static, so every instance queues on this one worker thread and encodes run one after
     * another.
     */
    private static final ExecutorService executorService = Executors
            .newSingleThreadExecutor();

    private Context context;

    private String data;

    private int dimension;

    public EncodeBarcode(Context context, String data, int dimension) {
        this.context = context;
        this.data = data;
        this.dimension = dimension;
    }

    @SuppressWarnings("deprecation")
    private Bitmap encodeBarcode(Context context, String data, int dimension,
                                 int backgroundColor) {
        Bitmap bitmap = null;
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int width = displaySize.x;
        int height = displaySize.y;
        // Example: a 1080x1920 screen with dimension 1200 gives min(1200, 1080) = 1080, then 1080
        // * 7 / 8 = 945; multiplying first keeps integer division from losing precision.
        int smallerDimension = width < height ? width : height;
        smallerDimension = dimension <= smallerDimension ? dimension
                : smallerDimension;
        smallerDimension = smallerDimension * 7 / 8;

        try {
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(data,
                    smallerDimension);
            bitmap = qrCodeEncoder.encodeAsBitmap(backgroundColor);
            if (bitmap == null) {
                System.out.println("Could not encode barcode");
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 根据颜色生成二维码
     *
     * @param backgroundColor 颜色 通过 Color.parseColor("#8660B5")
     * @return 二维码图片，生成失败时为 null
     */
    public Bitmap get2DCodeBitmap(final int backgroundColor) {
        Future<Bitmap> future = executorService.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return encodeBarcode(context, data, dimension, backgroundColor);
            }
        });

        Bitmap bitmap = null;
        try {
            // Blocks until the encode finishes; an interruption or an exception from the task is
            // printed and null is returned.
            bitmap = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
