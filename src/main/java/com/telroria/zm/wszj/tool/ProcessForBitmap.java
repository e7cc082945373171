/*
 * Decodes a response stream into a Bitmap and posts it, paired with its Result, to the given
 * handler as message 2.
 */
package com.telroria.zm.wszj.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.InputStream;

public class ProcessForBitmap implements Process {
	private Handler handler;

	public ProcessForBitmap(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void process(InputStream mInputStream, Result mResult) throws Exception {
		Bitmap mBitmap = BitmapFactory.decodeStream(mInputStream);
		HttpConnection.Entity mEntity = new HttpConnection.Entity();
		mEntity.mResult = mResult;
		mEntity.obj = mBitmap;
		// A failed decode yields null, which is still posted.
		handler.obtainMessage(2, mEntity).sendToTarget();
	}
}
