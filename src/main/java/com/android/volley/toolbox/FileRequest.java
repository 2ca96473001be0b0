package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Request} for loading file from specified uri.
 */
public class FileRequest extends Request<File> {

    /** Socket timeout in milliseconds for image requests */
    private static final int IMAGE_TIMEOUT_MS = 10000;

    /** Default number of retries for image requests */
    private static final int IMAGE_MAX_RETRIES = 3;

    /** Default backoff multiplier for image requests */
    private static final float IMAGE_BACKOFF_MULT = 2f;

    private Response.Listener<File> mListener;
    private String mTargetFile;

    /**
     * Creates a new file request that stores the downloaded content at the given path.
     *
     * @param file    Target file path to store downloaded file
     * @param url     URL of the file
     * @param listener Listener to receive the downloaded file
     * @param errorListener Error listener, or null to ignore errors
     */
    public FileRequest(String file, String url, Response.Listener<File> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        setRetryPolicy(
                new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES,
                        IMAGE_BACKOFF_MULT));
        mTargetFile = file;
        mListener = listener;
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {

        InputStream is = new java.io.ByteArrayInputStream(response.data);

        File f = null;
        FileOutputStream fos = null;
        try {
            f = new File(mTargetFile);
            if (f.exists()) {
                f.delete();
            } else {
                File parentFile = f.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
            }

            fos = new FileOutputStream(mTargetFile);
            if (is != null) { // downloaded from network
                final File tempFile = new File(mTargetFile + ".tmp");
                boolean success = false;
                OutputStream os = null;
                try {
                    os = new BufferedOutputStream(
                            new FileOutputStream(tempFile),
                            4094);
                    // download input stream to temp file
                    success = copyStream(is, os, 4094);
                } finally {
                    closeSilently(os);
                    if (success) {
                        success = tempFile.renameTo(f);
                    }
                    if (!success) {
                        tempFile.delete();
                    }
                }
            } else { // found in local cache
                fos.write(response.data);
            }

            return Response.success(f, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(response));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /** Closes quietly without exception. */
    static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ex) {
            // ignore
        }
    }

    static boolean copyStream(InputStream is, OutputStream os, final int bufferSize) throws IOException {
        int totalSize = 0;
        is.available();
        final byte[] bytes = new byte[bufferSize];
        for (;;) {
            int count = is.read(bytes, 0, bufferSize);
            if (count == -1) break;
            os.write(bytes, 0, count);
            totalSize += count;
        }
        os.flush();
        return true;
    }

    @Override
    protected void deliverResponse(File response) {
        mListener.onResponse(response);
    }
}
