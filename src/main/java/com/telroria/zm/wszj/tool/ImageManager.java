/*
 * Fetches images over HTTP into a byte-limited memory cache. getBitmap checks the cache and on a
 * miss posts a RequestHolder to a worker thread, whose handler downloads the image through
 * HttpConnection.doGet and may crop it to a circle. The holder then goes to a handler bound to the
 * thread that built the manager, which caches the bitmap and calls the Callback.
 */
package com.telroria.zm.wszj.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import java.util.concurrent.CountDownLatch;

public class ImageManager {
	private CountDownLatch mDispatcherHandlerInitLatch;
	private LruCache<String, Bitmap> imageCache;
	private HttpConnection mHttpConnection;
	private Handler mUIHandler;
	private Handler mTaskHandler;

	public ImageManager(int size, HttpConnection mHttpConnection) {
		this.mDispatcherHandlerInitLatch = new CountDownLatch(1);
		this.mUIHandler = new UIHandler();
		this.mHttpConnection = mHttpConnection;
		// Sizes entries by row bytes times height, so size is a byte budget; a 100×100 ARGB_8888
		// bitmap counts as 400 × 100 = 40000.
		this.imageCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap mBitmap) {
				return mBitmap.getRowBytes() * mBitmap.getHeight();
			}
		};
		// Runs the worker Looper. The latch is released only after mTaskHandler is assigned, and
		// getBitmap relies on that.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				mTaskHandler = new TaskHandler();
				mDispatcherHandlerInitLatch.countDown();
				Looper.loop();
			}
		}.start();
	}

	public void getBitmap(String uri, String id, boolean isCircle, Callback mCallback) {
		try {
			mDispatcherHandlerInitLatch.await();
		} catch (InterruptedException e) {
		}
		// Keys join the flag and the URI, so "true" + "a.png" gives "truea.png". Round and square
		// copies are therefore cached apart, and the UI handler must build the key the same way.
		Bitmap mBitmap = imageCache.get(isCircle + uri);
		if (mBitmap == null) {
			RequestHolder mRequestHolder = new RequestHolder();
			mRequestHolder.mCallback = mCallback;
			mRequestHolder.mImageURI = uri;
			mRequestHolder.ID = id;
			mRequestHolder.isCircle = isCircle;
			mTaskHandler.obtainMessage(1, mRequestHolder).sendToTarget();
		}
		// Runs on every call. A miss first reports null here, then calls the callback again later
		// from the UI handler.
		mCallback.execute(mBitmap, id);
	}

	public void recycle() {
		mTaskHandler.sendEmptyMessage(0);
		imageCache.evictAll();
	}

	private class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					Looper.myLooper().quit();
					break;
				case 1 :
					final RequestHolder mRequestHolder = (RequestHolder) msg.obj;
					mHttpConnection.doGet(mRequestHolder.mImageURI, new Result(Result.PROCESS_TYPE_BITMAP) {
						@Override
						public void execute(Bitmap result) {
							if (mRequestHolder.isCircle && result != null) {
								// Crops the centre square into a circle. For a 300×200 source the
								// radius is 100, the output is 200×200 and the source is drawn at
								// (-50, 0). The source bitmap is recycled afterwards.
								int radius = Math.min(result.getWidth(), result.getHeight()) / 2;
								Bitmap mBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
								Canvas mCanvas = new Canvas(mBitmap);
								mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
								Paint paint = new Paint();
								paint.setColor(Color.WHITE);
								paint.setAntiAlias(true);
								paint.setFilterBitmap(true);
								Path path = new Path();
								path.addCircle(radius, radius, radius, Path.Direction.CW);
								mCanvas.clipPath(path);
								mCanvas.drawBitmap(result, radius - result.getWidth() / 2, radius - result.getHeight() / 2, paint);
								result.recycle();
								result = mBitmap;
							}
							mRequestHolder.mBitmap = result;
							mUIHandler.obtainMessage(1, mRequestHolder).sendToTarget();
						}

						@Override
						public void misfired(String message) {
							// Failures still reach the callback, with a null bitmap that is not
							// cached.
							mUIHandler.obtainMessage(1, mRequestHolder).sendToTarget();
						}
					}, HttpConnection.TYPE_DEFAULT);
					break;
			}
		}
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					RequestHolder mRequestHolder = (RequestHolder) msg.obj;
					Bitmap mBitmap = mRequestHolder.mBitmap;
					if (mBitmap != null) {
						imageCache.put(mRequestHolder.isCircle + mRequestHolder.mImageURI, mBitmap);
					}
					mRequestHolder.mCallback.execute(mBitmap, mRequestHolder.ID);
					break;
			}
		}
	}

	private class RequestHolder {
		String mImageURI;
		Callback mCallback;
		Bitmap mBitmap;
		boolean isCircle;
		String ID;
	}

	public interface Callback {
		public void execute(Bitmap result, String ID);
	}
}
