/*
 * Thin wrapper over android.util.Log that writes debug, verbose and error messages under one
 * shared tag.
 */
package jp.selvania.co.iBattery.util;

import android.util.Log;

/**
 * アプリ共通のログ出力. すべて同じタグで出力する.
 */
public class Logger {
	private static final String TAG = "iBattery";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
