/*
 * Base callback for a request. Type 1 or 2 matches the message code that ProcessForString or
 * ProcessForBitmap posts, and subclasses override only the execute they need.
 */
package com.telroria.zm.wszj.tool;

import android.graphics.Bitmap;

public abstract class Result {
	public static final int PROCESS_TYPE_STRING = 1;
	public static final int PROCESS_TYPE_BITMAP = 2;
	private int type;

	public Result(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void execute(String result) {
	}

	public void execute(Bitmap result) {
	}

	public abstract void misfired(String message);
}
