/*
 * Keeps the signed-in user's token and profile as global static strings that start empty, plus one
 * shared toast and one shared loading dialog for any screen.
 */
package com.telroria.zm.wszj.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.telroria.zm.wszj.R;

public class MY {
	public static String TOKEN = "";
	public static String SEX = "";
	public static String REALNAME = "";
	public static String NICKNAME = "";
	public static String USERNAME = "";
	public static String COMPANY = "";
	public static String ADDRESS = "";
	public static String HEAD = "";
	public static String PASSWORD = "";
	public static String IDCARD = "";
	public static String ISTATUS = "";
	public static String NAMECARD = "";
	public static String NSTATUS = "";
	public static String ID = "";

	public static Dialog mDialog;

	public static Toast mToast = null;

	/**
	 * Cancels the toast left by an earlier call before showing a new one, so rapid calls replace
	 * the message instead of queueing.
	 */
	public static void toast(Context context, String word) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context, word, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * The dialog is kept in mDialog for dismiss, and each call overwrites it, so dismiss closes
	 * only the latest one. Touches outside it do not close it.
	 */
	public static void show(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.logding, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		mDialog = builder.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	public static void dismiss() {
		mDialog.dismiss();
	}
}
