/*
 * Finds the calling process's name by matching its pid against the running app processes that the
 * system activity service reports.
 */
package com.talbeza.android.util;

import android.app.ActivityManager;
import android.content.Context;

public class ActivityManagerUtil {
	/**
	 * hidden
	 */
	private ActivityManagerUtil() {
	}

	/**
	 * 起動中Processの一覧を取得し、自分自身のプロセス名を取得する
	 */
	public static String getCurrentProcessName(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();

		for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				return process.processName;
			}
		}

		// Reached when no running process entry carries this pid, so callers get an empty string
		// rather than null.
		return "";
	}
}
