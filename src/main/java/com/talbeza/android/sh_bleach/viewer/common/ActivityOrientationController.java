/*
 * Locks an Activity to the orientation it is currently showing, or releases that lock by restoring
 * the orientation that was requested before. The constructor records the Activity's requested
 * orientation. Each toggle then either reapplies that saved value, or saves the current request
 * and replaces it with a fixed portrait or landscape value. That value comes from combining the
 * display rotation with the configuration's orientation. Only the four explicit portrait and
 * landscape constants count as locked.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

/**
 * ActivityのOrientationを固定するためのクラス
 *
 */
public class ActivityOrientationController {

	/**
	 * The Activity whose requested orientation is read and changed by every call.
	 */
	private final Activity activity;

	/**
	 * Orientation to restore on unlock; set from the Activity in the constructor and overwritten
	 * each time a lock is applied.
	 */
	@SuppressWarnings("deprecation")
	int savedOrientation = 0;



	/**
	 * Activityに対してOrientationを固定、解除を行う
	 * @param activity 作用を及ぼすActivity
	 */
	public ActivityOrientationController(final Activity activity) {
		this.activity = activity;

		savedOrientation = this.activity.getRequestedOrientation();
	}

	/**
	 * Orientationを固定している場合は解除します
	 * Orientationが固定されていない場合は固定します
	 *
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public final void toggleOrientationLock() {
		// 固定されているかの確認
		boolean isFixed;

		// Any value other than these four, such as UNSPECIFIED or a sensor-driven mode, is treated
		// as unlocked and leads to the locking branch.
		switch (activity.getRequestedOrientation()) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			isFixed = true;
			break;

		default:
			isFixed = false;
			break;
		}

		if (isFixed) {
			// 元に戻す
			activity.setRequestedOrientation(savedOrientation);
		} else {
			// 保存
			savedOrientation = activity.getRequestedOrientation();

			// 現在のOrientationを元に固定
			int newOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

			final int rotation;
			Display display = activity.getWindowManager().getDefaultDisplay();

			// getOrientationは非推奨となっている
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// On API level 8 and above getRotation is used; earlier levels fall back to
				// getOrientation, and either result is matched against the Surface.ROTATION
				// constants below.
				rotation = display.getRotation();
			} else {
				rotation = display.getOrientation();
			}

			// Rotation alone cannot tell portrait from landscape on every device, so the
			// configuration orientation picks between the two candidates in each case.
			final int orientation = activity.getResources().getConfiguration().orientation;

			// Example: rotation 90 with a landscape configuration gives LANDSCAPE, while rotation
			// 180 with a portrait configuration gives REVERSE_PORTRAIT.
			switch (rotation) {
			case Surface.ROTATION_0 :
				// Surface.ROTATION_0     -> 0度回転(通常)
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 縦向きで0度回転
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					// それ以外の場合(横向きで0度回転の場合)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				break;

			case Surface.ROTATION_90:
				// Surface.ROTATION_90    -> 90度回転
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 縦向きで90度回転
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					// それ以外の場合(横向きで90度回転の場合)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				break;

			case Surface.ROTATION_180:
				// Surface.ROTATION_180   -> 180度回転
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 縦向きで180度回転
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					// それ以外の場合(横向きで180度回転の場合)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;

			case Surface.ROTATION_270:
				// Surface.ROTATION_270   -> 270度回転(反時計回りの90度)
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 縦向きで270度回転
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					// それ以外の場合(横向きで270度回転の場合)
					newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;

			default:
				// An unmatched rotation leaves newOrientation as UNSPECIFIED, so the following set
				// call removes the lock instead of fixing one.
				Log.w("PUBLIS", "did not find ANGLE!! Are you sure?");
				break;
			}

			// 新しいOrientationをセット
			activity.setRequestedOrientation(newOrientation);
		}
	}
}
