/*
 * Runs HTTP GET and POST requests on a fixed pool of worker threads and reports results through an
 * Android Handler. doGet and doPost wrap a request in a Get or Post runnable, which opens a
 * connection with getHttpURLConnection, reads the response, and passes the stream to the Process
 * that getResultType picks for the Result's type. Any failure posts message 0 with the exception
 * text, which the handler turns into a misfired call on the Result. Because the handler is created
 * in the constructor, callbacks run on the thread that built the instance, which needs a Looper.
 * recycle stops the pool.
 */
package com.telroria.zm.wszj.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网路连接类
 */
public class HttpConnection {

    /**
     * 结果类型配置类
     */
    private static final SparseArray<Process> resultTypeProcess = new SparseArray<Process>(
            20);

    /**
     * Dispatches on msg.what: 0 calls misfired with a string, 1 calls execute with a string, and 2
     * calls execute with a Bitmap. msg.obj must be an Entity whose obj has the matching type, or
     * the cast throws on the handler's thread; other codes are ignored.
     */
    private class HttpConnectionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Entity mEntity = (Entity) msg.obj;
                    Result mResult = mEntity.mResult;
                    mResult.misfired((String) mEntity.obj);
                    break;
                case 1:
                    mEntity = (Entity) msg.obj;
                    mResult = mEntity.mResult;
                    mResult.execute((String) mEntity.obj);
                    return;
                case 2:
                    mEntity = (Entity) msg.obj;
                    mResult = mEntity.mResult;
                    mResult.execute((Bitmap) mEntity.obj);
                    break;
            }
        }
    }

    private Handler handler;
    private ExecutorService mThreadPool;

    /**
     * The Handler binds to the calling thread's Looper; at most five requests run at once and
     * further ones wait in the pool's queue.
     */
    public HttpConnection() {
        this.handler = new HttpConnectionHandler();
        this.mThreadPool = Executors.newFixedThreadPool(5);
    }

    /**
     * Configures the connection but does not open it: input and output flags, no caching, the
     * method, keep-alive, charset and user-agent headers, and the connect timeout. Content-Length
     * and Content-Type are set only when writing, the read timeout only when reading. Any
     * exception, such as a malformed URL, returns null, which makes the caller's connect() throw
     * and so reach its error path.
     */
    protected HttpURLConnection getHttpURLConnection(String url, String method,
                                                     boolean mReadable, boolean mWriteable, int msgLength, String msgType,
                                                     int timeout) {
        HttpURLConnection mHttpURLConnection = null;
        URL mURL = null;

        try {
            mURL = new URL(url);

            mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
            mHttpURLConnection.setDoInput(mReadable);
            mHttpURLConnection.setDoOutput(mWriteable);
            mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setRequestMethod(method);
            mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
            mHttpURLConnection.setRequestProperty("User-Agent",
                    "Android Mobile Client");
            mHttpURLConnection.setConnectTimeout(timeout);

            if (mWriteable) {
                mHttpURLConnection.setRequestProperty("Content-Length", String
                        .valueOf(msgLength));
                mHttpURLConnection.setRequestProperty("Content-Type", msgType);
            }
            if (mReadable) {
                mHttpURLConnection.setReadTimeout(timeout);
            }
        } catch (Exception e) {
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
            }
            mHttpURLConnection = null;
        }

        return mHttpURLConnection;
    }

    /**
     * 向服务器请求数据（GET格式）
     */
    public void doGet(String url, Result mResult, String type) {
        this.mThreadPool.execute(new Get(url, mResult, type));
    }

    /**
     * GET类
     */
    private class Get implements Runnable {
        private String url;
        private Result mResult;
        private String type;

        public Get(String url, Result mResult, String type) {
            this.url = url;
            this.mResult = mResult;
            this.type = type;
        }

        public void run() {
            InputStream mInputStream = null;
            HttpURLConnection mHttpURLConnection = null;

            try {
                mHttpURLConnection = getHttpURLConnection(url, "GET", true,
                        false, 0, type, TimeSet.TOTAL_TIME);
                // Unlike Post, the response code is not checked here; an error status surfaces
                // only through getInputStream throwing for it.
                mHttpURLConnection.connect();
                mInputStream = mHttpURLConnection.getInputStream();
                // If getResultType has no Process for the Result's type it returns null and this
                // call throws, which also ends in misfired.
                getResultType(mResult.getType()).process(mInputStream, mResult);
            } catch (Exception e) {
                Entity mEntity = new Entity();
                mEntity.mResult = mResult;
                mEntity.obj = e.getMessage();
                handler.obtainMessage(0, mEntity).sendToTarget();
            } finally {
                // Runs on success and failure alike; errors while closing are ignored, and the
                // connection is always released if one was opened.
                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {

                    }
                }

                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * 向服务器请求数据（POST格式）
     */
    public void doPost(String url, Result mResult, String type, String[] params) {
        this.mThreadPool.execute(new Post(url, mResult, type, params));
    }

    /**
     * POST类
     */
    private class Post implements Runnable {
        private String url;
        private Result mResult;
        private String type;
        private String[] params;

        public Post(String url, Result mResult, String type, String[] params) {
            this.url = url;
            this.mResult = mResult;
            this.type = type;
            this.params = params;
        }

        public void run() {
            StringBuffer mTmep = new StringBuffer();
            DataOutputStream mDataOutputStream = null;
            InputStream mInputStream = null;
            HttpURLConnection mHttpURLConnection = null;

            try {
                // params holds alternating names and values: the extra i++ in the loop reads the
                // name, then encodes the value, so {"a","1","b","x y"} becomes a=1&b=x+y. Names
                // are not encoded, and an odd length reads past the end, whose exception goes to
                // misfired.
                if (params != null) {
                    int mLength = params.length;
                    for (int i = 0; i < mLength; i++) {
                        mTmep.append(params[i++]).append("=").append(
                                URLEncoder.encode(params[i], "UTF-8")).append(
                                "&");
                    }
                    // Drops the trailing "&". A non-null but empty array leaves the buffer empty,
                    // so this delete throws and the request fails through misfired.
                    mLength = mTmep.length();
                    mTmep.delete(mLength - 1, mLength);
                }

                // Output is enabled only when params were given, and Content-Length is the
                // character count of the encoded body.
                mHttpURLConnection = getHttpURLConnection(url, "POST", true,
                        params != null, mTmep.length(), type, TimeSet.TOTAL_TIME);
                mHttpURLConnection.connect();

                if (mTmep.length() > 0) {
                    mDataOutputStream = new DataOutputStream(
                            mHttpURLConnection.getOutputStream());
                    mDataOutputStream.writeBytes(mTmep.toString());
                    mDataOutputStream.flush();
                }

                // Only status 200 is processed; any other status becomes an exception so it
                // reports through misfired like other failures.
                if (mHttpURLConnection.getResponseCode() == 200) {
                    mInputStream = mHttpURLConnection.getInputStream();
                    getResultType(mResult.getType()).process(mInputStream,
                            mResult);
                } else {
                    throw new RuntimeException("HTTP Request code is not 200!");
                }
            } catch (Exception e) {
                Entity mEntity = new Entity();
                mEntity.mResult = mResult;
                mEntity.obj = e.getMessage();
                handler.obtainMessage(0, mEntity).sendToTarget();
            } finally {
                if (mDataOutputStream != null) {
                    try {
                        mDataOutputStream.close();
                    } catch (IOException e) {

                    }
                }

                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {

                    }
                }

                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
            }
        }
    }

    /**
     * Returns the cached Process for a type, creating and caching one on first use for the string
     * and bitmap types; any other type returns null. The cache is static and guarded by its own
     * lock, so a Process keeps the handler of the instance that first requested that type and is
     * shared by every later instance.
     */
    private Process getResultType(int type) {
        synchronized (resultTypeProcess) {
            Process mProcess = resultTypeProcess.get(type);

            if (mProcess == null) {
                switch (type) {
                    case Result.PROCESS_TYPE_STRING:
                        mProcess = new ProcessForString(handler);
                        resultTypeProcess.put(type, mProcess);
                        break;
                    case Result.PROCESS_TYPE_BITMAP:
                        mProcess = new ProcessForBitmap(handler);
                        resultTypeProcess.put(type, mProcess);
                        break;
                }
            }
            return mProcess;
        }
    }

    /**
     * Form-urlencoded content type, matching the name=value&... body that Post builds.
     */
    public static final String TYPE_DEFAULT = "application/x-www-form-urlencoded;charset=utf-8";

    /**
     * shutdownNow interrupts running requests and drops queued ones; later doGet or doPost calls
     * are rejected by the executor with RejectedExecutionException.
     */
    public void recycle() {
        this.mThreadPool.shutdownNow();
    }

    /**
     * Carries the Result to notify and its payload, an error message, string or Bitmap, from a
     * worker thread to the handler.
     */
    public static class Entity {
        Result mResult;
        Object obj;
    }
}
