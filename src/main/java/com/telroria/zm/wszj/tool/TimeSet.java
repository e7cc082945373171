/*
 * Timing constants, all in milliseconds, for request timeouts and location notices.
 */
package com.telroria.zm.wszj.tool;

public class TimeSet {
	/**
	 * 超时总时限 10秒
	 */
	public static final int TOTAL_TIME = 10 * 1000 * 1;
	/**
	 * Socket超时 30秒
	 */
	public static final int SocketTimeOut = 30 * 1000;
	
	
	/**
	 * GPS/Wifi提示时间
	 */
	public static final int LocationNoticeTime = 3 * 1000;
}
