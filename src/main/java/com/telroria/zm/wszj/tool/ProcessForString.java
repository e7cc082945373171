/*
 * Reads a whole response stream into memory, decodes it as UTF-8 text, and posts it with its
 * Result to the handler as message 1.
 */
package com.telroria.zm.wszj.tool;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ProcessForString implements Process {
	private Handler handler;

	public ProcessForString(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void process(InputStream mInputStream, Result mResult) throws Exception {
		byte[] buf = new byte[256];
		int len;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Copies 256 bytes at a time until read returns -1, so an empty body gives an empty
		// string.
		while ((len = mInputStream.read(buf)) != -1) {
			buffer.write(buf, 0, len);
		}
		HttpConnection.Entity mEntity = new HttpConnection.Entity();
		mEntity.mResult = mResult;
		mEntity.obj = new String(buffer.toByteArray(), Charset.forName("UTF-8"));
		handler.obtainMessage(1, mEntity).sendToTarget();
	}
}
