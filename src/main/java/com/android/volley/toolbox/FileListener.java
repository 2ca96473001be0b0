package com.android.volley.toolbox;

import com.android.volley.Response;

/** Listens for non-error changes to file downloads. */
public interface FileListener extends Response.ErrorListener {
    /**
     * Callback which is called when the request is queued and again when the downloaded
     * file is available.
     *
     * @param fileContainer The FileContainer that will contain the file if it was loaded
     *                       successfully.
     * @param isImmediate True if called immediately when the request is made.
     */
    public void onResponse(FileLoader.FileContainer fileContainer, boolean isImmediate);
}
