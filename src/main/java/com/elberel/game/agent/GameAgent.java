/*
 * Loads the channel agent through a hint class found by reflection, and asks the game server for
 * user ids and order numbers. init must run first, because it fills the two static fields that
 * getGameAgent and every server request read. genUseridInTask and genOrderNoInTask both go through
 * askInTask, which runs ask on a new thread and hands the parsed code and value back on the main
 * looper.
 */
package com.elberel.game.agent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 加载渠道代理（由 com.elberel.game.agent.impl.GameAgentHint 指明），并向游戏服务器请求用户号和订单号。
 * 服务器地址为 manifest 的 meta-data game_server_url；请求为带参数的 GET，回答一行 "ecode 值"，ecode 为 0 表示成功。
 */
public class GameAgent {

	private static final String TAG = "GameAgent";
	private static final String HINT_CLASS = "com.elberel.game.agent.impl.GameAgentHint";

	/**
	 * Shared process-wide and set only by init; both stay null until then, and serverUrl stays
	 * null when the meta-data or its key is missing.
	 */
	private static IGameAgent gameAgent;
	private static String serverUrl;

	public interface OnGenUseridFinish {
		void onFinish(int ecode, YWUser user);
	}

	public interface OnGenOrderNoFinish {
		void onFinish(int ecode, String orderno);
	}

	/**
	 * 加载并初始化渠道代理
	 */
	public static boolean init(Context context) {
		Bundle bundle = getMetaData(context);
		serverUrl = bundle == null ? null : bundle.getString("game_server_url");
		try {
			// The hint class and the agent class need an accessible no-argument constructor; a
			// missing class, a wrong type or a throwing constructor lands in the catch, init
			// returns false and gameAgent keeps its earlier value.
			IGameAgentHint hint = (IGameAgentHint) Class.forName(HINT_CLASS).newInstance();
			gameAgent = (IGameAgent) Class.forName(hint.getGameAgentClassName()).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "load game agent fail", e);
			return false;
		}
		// A null serverUrl does not fail init; only later requests fail, with code -1.
		boolean res = gameAgent.init(context);
		Log.d(TAG, "game agent " + gameAgent.getClass().getName() + " init:" + res);
		return res;
	}

	public static IGameAgent getGameAgent() {
		return gameAgent;
	}

	static Bundle getMetaData(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers take null as no meta-data: init then leaves serverUrl null, and the agent's
			// init finds no channel id.
			return null;
		}
	}

	/**
	 * 向游戏服务器注册渠道用户，成功时把游戏用户号设到同一个 user 上
	 */
	public static void genUseridInTask(final YWUser user, final OnGenUseridFinish callback) {
		// Borrows the order-number callback shape to get the raw value, then wraps it; the same
		// user object is passed back, changed only on success.
		askInTask(new OnGenOrderNoFinish() {

			@Override
			public void onFinish(int ecode, String userId) {
				// Only code 0 replaces the id; on any other code the value is null and the
				// channel's id stays.
				if (ecode == 0)
					user.setUserId(userId);
				callback.onFinish(ecode, user);
			}
		}, "genUserid", "channelId", user.getChannelId(), "userName", user.getUserName(), "token", user.getToken());
	}

	/**
	 * 向游戏服务器要一个新订单号
	 */
	public static void genOrderNoInTask(String channelId, String userId, String callBackInfo,
			OnGenOrderNoFinish callback) {
		// A null userId or callBackInfo is dropped from the query by ask.
		askInTask(callback, "genOrderNo", "channelId", channelId, "userId", userId, "callBackInfo", callBackInfo);
	}

	// 在后台线程请求，在主线程回调 (ecode, 值)
	private static void askInTask(final OnGenOrderNoFinish callback, final String path, final String... params) {
		new Thread() {

			@Override
			public void run() {
				final String[] answer = ask(path, params);
				// Posting to the main looper makes every callback run on the UI thread, whatever
				// thread did the request.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// Cannot throw: ask returns either a first part it already parsed or "-1".
						int ecode = Integer.parseInt(answer[0]);
						// Example: {"0", "100001"} gives (0, "100001"); {"-1"} or {"1", "missing
						// parameter"} give that code with a null value.
						callback.onFinish(ecode, ecode == 0 && answer.length > 1 ? answer[1] : null);
					}
				});
			}
		}.start();
	}

	private static String[] ask(String path, String... params) {
		try {
			// A null serverUrl makes this constructor throw, which the catch turns into code -1;
			// path is appended as is, so the configured URL must end with a slash.
			StringBuilder url = new StringBuilder(serverUrl).append(path);
			// params holds name/value pairs; an odd count overruns params[i + 1] and the request
			// fails with -1. Example: ("channelId", "baina", "userId", null) gives
			// "?channelId=baina", the null pair skipped.
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] != null)
					url.append(url.indexOf("?") < 0 ? '?' : '&').append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				// Only the first line counts; an empty body gives null here and an exception
				// caught below. "0 10001" splits to {"0", "10001"}, and the limit of 2 keeps later
				// spaces inside the value.
				String[] answer = in.readLine().split(" ", 2);
				// Parsed only to reject a non-numeric code here, so askInTask can parse it again
				// without a check.
				Integer.parseInt(answer[0]);
				return answer;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, whether URL, network, an HTTP error status or parsing, becomes the
			// single code -1 with no value.
			Log.e(TAG, path + " fail", e);
			return new String[] { "-1" };
		}
	}
}
