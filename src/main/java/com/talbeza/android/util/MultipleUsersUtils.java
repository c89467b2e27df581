/*
 * Decides whether the app runs as the device's system user, and treats only that user as allowed.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.os.UserManager;

/**
 * マルチユーザー端末での利用者の判定を提供します。
 */
public final class MultipleUsersUtils {

	private MultipleUsersUtils() {
	}

	/** 端末の所有者 (システムユーザー) として動作しているか */
	public static boolean isOwnerUser(Context context) {
		UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
		// If no UserManager is returned, the caller counts as the owner rather than being refused.
		return userManager == null || userManager.isSystemUser();
	}

	/** アプリを利用できるユーザーか. アプリは所有者のみが利用できる */
	public static boolean isAllowedUser(Context context) {
		return isOwnerUser(context);
	}
}
