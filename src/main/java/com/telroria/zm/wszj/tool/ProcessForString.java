package com.telroria.zm.wszj.tool;

import android.os.Handler;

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
		StringBuffer buffer = new StringBuffer();
		while ((len = mInputStream.read(buf)) != -1) {
			buffer.append(new String(buf, 0, len, Charset.forName("UTF-8")));
		}
		HttpConnection.Entity mEntity = new HttpConnection.Entity();
		mEntity.mResult = mResult;
		mEntity.obj = buffer.toString();
		handler.obtainMessage(1, mEntity).sendToTarget();
	}
}
