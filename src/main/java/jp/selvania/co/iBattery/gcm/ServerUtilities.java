/*
 * Sends a GCM registration ID to the app server as a URL-encoded form POST and mirrors the outcome
 * in GCMRegistrar's registered-on-server flag. register sets the flag only when post reports HTTP
 * 200. unregister clears the flag whatever the server answers. post turns any IOException into a
 * logged false result.
 */
package jp.selvania.co.iBattery.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.selvania.co.iBattery.util.Logger;

/**
 * GCMの登録IDをアプリサーバーへ通知する.
 */
public final class ServerUtilities {
	/** アプリサーバーのアドレス(この端末で動くスタンドイン stubs/appserver). */
	public static final String SERVER_URL = "http://localhost:8089";

	private ServerUtilities() {
	}

	/**
	 * 登録IDをサーバーに登録し、成功したらサーバー登録済みにする.
	 * 
	 * @return true = 登録成功
	 */
	public static boolean register(Context context, String regId) {
		// A false result leaves the registered-on-server flag unchanged, so a failed attempt
		// cannot mark the device as registered.
		boolean registered = post(SERVER_URL + "/register", regId);
		if (registered) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
		return registered;
	}

	/** 登録IDをサーバーから削除し、サーバー登録済みを解除する. */
	public static void unregister(Context context, String regId) {
		// The server's answer is ignored here, so the local flag is cleared even if the request
		// failed.
		post(SERVER_URL + "/unregister", regId);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean post(String endpoint, String regId) {
		HttpURLConnection conn = null;
		try {
			// For example, regId "a b" becomes the body "regId=a+b". A null regId makes
			// URLEncoder.encode throw a NullPointerException, which the IOException clause does
			// not catch.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Only 200 counts as success, so any other status, including other 2xx codes, returns
			// false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Logger.e("GCM server " + endpoint, e);
			return false;
		} finally {
			// conn is still null if the failure happened before openConnection, such as a
			// malformed URL.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
