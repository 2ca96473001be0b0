package com.android.volley.toolbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Helper that handles loading files.
 * FileLoader can auto close the thread if no task assigned after a while.
 */
public class FileLoader {
    /** RequestQueue for dispatching FileRequest. */
    private RequestQueue mQueue;

    /** Temp dir to store downloaded file. */
    private File mDirectory = null;

    /**
     * HashMap of Cache keys -> BatchedFileRequest used to track in-flight requests so
     * that we can coalesce multiple requests to the same URL into a single network request.
     */
    private final HashMap<String, BatchedFileRequest> mInFlightRequests =
            new HashMap<String, BatchedFileRequest>();

    /** HashMap of the currently pending responses (waiting to be delivered). */
    private final HashMap<String, BatchedFileRequest> mBatchedResponses =
            new HashMap<String, BatchedFileRequest>();

    private static final String LOGTAG = "FileLoader";
    /**
     * Constructor
     */
    private FileLoader() {
    }

    /**
     * Creates a default instance of the worker pool
     * @param stack The HTTP stack to use, or null for the default one
     * @return A Volley RequestQueue
     */
    private RequestQueue newRequestQueue(HttpStack stack) {
        // Two network dispatcher threads, so at most two downloads run at once.
        final int threadPoolSize = 2;

        if (stack == null) {
            stack = new HurlStack();
        }

        Network network = new MyBasicNetwork(stack);

        RequestQueue queue = new RequestQueue(new FileCache(mDirectory), network, threadPoolSize);
        // Starts the cache and network dispatcher threads; stopTasks stops them again.
        queue.start();

        return queue;
    }

    private static FileLoader sInstance;

    /** Create singleton instance */
    public static synchronized FileLoader getInstance() {
        // Created lazily; synchronized so that concurrent first calls share one instance.
        if (sInstance == null) {
            sInstance = new FileLoader();
        }
        return sInstance;
    }

    /** Returns whether the queue has unfinished tasks. */
    public boolean hasTasks() {
        synchronized (mHandlerLock) {
            // Only in-flight requests count; pending batched responses do not.
            return mQueue != null && !mInFlightRequests.isEmpty();
        }
    }

    /** Stop tasks */
    public void stopTasks() {
        Log.d(LOGTAG, "FileLoader stopTasks");
        synchronized (mHandlerLock) {
            if (mQueue != null) {
                mQueue.stop();
                mQueue = null;
            }
            // Nulled so that checkTimeOut creates a fresh handler next time.
            mHandler = null;
        }
    }

    /** Create task queue if necessary. */
    private void createQueueIfNecessary() {
        synchronized (mHandlerLock) {
            if (mQueue == null) {
                mQueue = newRequestQueue(null);
            }
        }
    }

    /** Check time out */
    private void checkTimeOut() {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                mHandler = new MyHandler(Looper.getMainLooper());
            }
            // Removing pending TIMEOUT messages keeps at most one timer armed.
            mHandler.removeMessages(MyHandler.TIMEOUT);
        }
    }

    /** Time out */
    private void timeOut() {
        mHandler.startTime = System.currentTimeMillis();
        Log.w(LOGTAG, "Worker send time out. Thread id " + Thread.currentThread().getId() + " time " + mHandler.startTime/1000);
        mHandler.sendEmptyMessageDelayed(MyHandler.TIMEOUT, 10000);
    }

    /**
     * Load a file at specified url<br>
     * This version does not cache the file locally
     * @param requestUrl The URL of the file to be loaded.
     * @param dir The folder to store downloaded file
     * @param onlyDownload Only download, do not use cache.
     * @param listener Listener
     * @return A container object that contains all of the properties of the request, as well as
     *     the currently available file (null if remote is not loaded).
     */
    public FileContainer loadFile(final String requestUrl, final String dir, final boolean onlyDownload,
                                                  final FileListener listener) {
        return work(requestUrl, dir, onlyDownload, listener);
    }

    /**
     * Creates a container for the request and queues a network request unless one
     * for the same URL is already in flight.
     */
    private FileContainer work(String requestUrl, String dir, boolean forceUpdate,
                                 FileListener fileListener) {

        // The first call fixes this directory for the cache. Later calls with another dir still
        // use it for the cache, though each target file follows that call's dir.
        if (mDirectory == null) {
            mDirectory = new File(dir);
        }

        // Check to see if a request is already in-flight.
        String cacheKey = getCacheKey(requestUrl);
        FileContainer imageContainer = new FileContainer(null,
                requestUrl, cacheKey, fileListener);

        // Every caller first gets an immediate callback with no file, before any lookup or network
        // work.
        fileListener.onResponse(imageContainer, true);

        // Requests with the same key are coalesced: a later caller joins the in-flight batch and
        // receives the same result.
        BatchedFileRequest request = mInFlightRequests.get(cacheKey);
        if (request != null) {
            // If it is, add this request to the list of listeners.
            request.addContainer(imageContainer);
        } else { // If not, proceed as usual
            // The request is not already in flight. Send the new request to the network and
            // track it.
            String targetFile = new File(new File(dir), requestUrl.substring(requestUrl.lastIndexOf("/") + 1)).getAbsolutePath();
            Request<File> newRequest = makeFileRequest(requestUrl, targetFile, cacheKey, forceUpdate);

            // The queue is created lazily, including after stopTasks has dropped it.
            createQueueIfNecessary();
            mQueue.add(newRequest);

            // The batch starts with this caller's container, and later callers are appended to it.
            mInFlightRequests.put(cacheKey, new BatchedFileRequest(newRequest, imageContainer));
        }

        return imageContainer;
    }

    /**
     * Returns a cache key for the given parameters.
     */
    private static String getCacheKey(String url) {
        // The key is "#" plus the URL's hashCode. The 12 extra chars cover "#" and the longest int
        // text, "-2147483648" (11 chars). URLs with equal hash codes share one key, and so share
        // one request.
        return new StringBuilder(url.length() + 12).append("#")
                .append(url.hashCode())
                .toString();
    }

    /**
     * Wrapper class used to map a LoadFile container to the underlying Request object in the
     * BatchedFileRequest object.
     */
    class BatchedFileRequest {
        /**
         * The last result returned
         */
        File mResponseFile;

        /**
         * The error returned
         */
        private VolleyError mError;

        /** The list of requests that are interested in this file. */
        final LinkedList<FileContainer> mContainers = new LinkedList<FileContainer>();

        /** The request being tracked. */
        private final Request<?> mRequest;

        public BatchedFileRequest(Request<?> request, FileContainer container) {
            mRequest = request;
            mContainers.add(container);
        }

        /** Sets the result error */
        public void setError(VolleyError error) {
            mError = error;
        }

        /** Gets the result error */
        public VolleyError getError() {
            return mError;
        }

        /** Adds another FileContainer to the list of requesters. */
        public void addContainer(FileContainer container) {
            mContainers.add(container);
        }

        /**
         * Detatches the FileContainer from the request request
         * @param container The container to remove from the list
         * @return True if request was canceled, false otherwise
         */
        public boolean removeContainerAndCancelIfNecessary(FileContainer container) {
            mContainers.remove(container);
            // Cancels the network request once no container is left. The caller must then drop the
            // map entry.
            if (mContainers.size() == 0) {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }

    /**
     * Container object for all of the data surrounding a file request.
     */
    public class FileContainer {
        /**
         * The most relevant file for the container. If the image was in cache, the
         * Holder to use for the final result is set here.
         */
        File mFile;

        /**
         * The listener to return the result to.
         */
        final FileListener mListener;

        /**
         * The URL being requested.
         */
        private final String mRequestUrl;

        /**
         * The cache key that was associated with the request.
         */
        private final String mCacheKey;

        /**
         * Constructs a FileContainer object.
         * @param file The most relevant file for the container. If the file was in cache, the
         *             Holder to use for the final result is set here. The URL that was requested.
         * @param requestUrl The URL of the requested file.
         * @param cacheKey The cache key that is associated with the request.
         */
        public FileContainer(File file, String requestUrl,
                                 String cacheKey, FileListener listener) {
            mFile = file;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        /**
         * Releases interest in the in-flight request (and cancels it if no one else is listening).
         */
        public void cancelRequest() {
            // Containers without a listener are skipped here, as they are during delivery.
            if (mListener == null) {
                return;
            }

            BatchedFileRequest request = mInFlightRequests.get(mCacheKey);
            if (request != null) {
                boolean canceled = request.removeContainerAndCancelIfNecessary(this);
                if (canceled) {
                    // Dropping the entry lets a later call for the same URL issue a new request
                    // instead of joining a cancelled one.
                    mInFlightRequests.remove(mCacheKey);
                }
            } else {
                // check to see if it is already batched for delivery.
                request = mBatchedResponses.get(mCacheKey);
                if (request != null) {
                    request.removeContainerAndCancelIfNecessary(this);
                    if (request.mContainers.size() == 0) {
                        mBatchedResponses.remove(mCacheKey);
                    }
                }
            }
        }

        /**
         * Returns the downloaded file.
         */
        public File getFile() {
            return mFile;
        }

        /**
         * Returns the requested URL for this container.
         */
        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    /** Lock guarding the queue and the handler. */
    Object mHandlerLock = new Object();
    /** Listen to message. */
    private MyHandler mHandler = new MyHandler(Looper.getMainLooper());

    /** Local listener to listen to message. */
    class MyHandler extends Handler {
        /**
         * Message code for the idle timeout check.
         */
        static final int TIMEOUT = 3;
        /**
         * Stays -1 until timeOut records a start time.
         */
        long startTime = -1;

        public MyHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMEOUT) {

                // Runs on the main looper. While requests are in flight, the timer is re-armed for
                // another 10 seconds. Otherwise the queue is stopped and the handler dropped.
                if (hasTasks()) {
                    Log.d(LOGTAG, "Handler Intend to stop task, but has unfinished tasks");
                    checkTimeOut();
                    timeOut();
                } else {
                    stopTasks();
                }
            }
        }
    }

    /**
     * Handler for when an file was successfully loaded.
     * @param cacheKey The cache key that is associated with the request.
     * @param response The file
     */
    protected void onGetImageSuccess(String cacheKey, File response) {
        // get the file request out of the in-flight request map.
        BatchedFileRequest request = mInFlightRequests.remove(cacheKey);
        // Removing the key first means a later loadFile for the same URL starts a new request. The
        // result is null when every container has already cancelled, and then nothing is
        // delivered.
        if (request != null) {
            // Update the response file.
            request.mResponseFile = response;

            // Send the batched response
            batchResponse(cacheKey, request);
        }
    }

    /**
     * Handler for when an error was produced trying to retrieve a file.
     * @param cacheKey The cache key that is associated with the request.
     * @param error The error that was produced.
     */
    protected void onGetImageError(String cacheKey, VolleyError error) {
        // Notify the requesters that something failed via the error. Remove this request
        // from the in-flight collection.
        BatchedFileRequest request = mInFlightRequests.remove(cacheKey);
        // The same removal happens on error. Every waiting container gets onErrorResponse with
        // this error, and its file stays null.
        if (request != null) {
            // Set the error for this file
            request.setError(error);

            // Send the batched response
            batchResponse(cacheKey, request);
        }
    }

    /**
     * Called to create a {@link Request} for fetching file at the specified
     * URL.
     */
    protected Request<File> makeFileRequest(String requestUrl, final String targetFile,
                                            final String cacheKey, boolean forceUpdate) {
        FileRequest r = new FileRequest(
                targetFile,
                requestUrl,
                new Response.Listener<File>() {
                    @Override
                    public void onResponse(File file) {
                        onGetImageSuccess(cacheKey, file);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetImageError(cacheKey, error);
                    }
                });

        // onlyDownload set to true turns caching off, so the request skips the cache and goes to
        // the network.
        r.setShouldCache(!forceUpdate);
        Log.d("DownloadHelper", "makeFileRequest shouldCache " + r.shouldCache());
        return r;
    }

    /**
     * Delivers the responses of all callers in mBatchedResponses.
     * @param cacheKey The cacheKey of the response being delivered.
     * @param request The BatchedFileRequest to be delivered.
     */
    private void batchResponse(String cacheKey, BatchedFileRequest request) {
        mBatchedResponses.put(cacheKey, request);
        // Both loops iterate over copies, so a listener that calls cancelRequest during delivery
        // does not disturb the iteration.
        for (BatchedFileRequest bir : new ArrayList<BatchedFileRequest>(mBatchedResponses.values())) {
            for (FileContainer container : new ArrayList<FileContainer>(bir.mContainers)) {
                // Callers without a listener get no delivery.
                if (container.mListener == null) {
                    continue;
                }
                if (bir.getError() == null) {
                    // The file is set before the callback, so getFile returns it inside onResponse
                    // when isImmediate is false.
                    container.mFile = bir.mResponseFile;
                    container.mListener.onResponse(container, false);
                } else {
                    container.mListener.onErrorResponse(bir.getError());
                }
            }
        }
        // Cleared after delivery, so each batch is delivered only once.
        mBatchedResponses.clear();
    }
}
