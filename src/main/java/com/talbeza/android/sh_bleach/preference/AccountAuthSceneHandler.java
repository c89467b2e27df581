/*
 * Base class for one account-authentication scene. It inflates layouts into the activity's content
 * frame and counts how many it added. finishScene removes that many views from the top, reveals
 * the view beneath, pops the controller's stack, and finishes the activity when the stack is
 * empty. All access goes through a weak activity reference, so the helpers expect the activity to
 * still exist.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.util.AnimationUtils;

import java.lang.ref.WeakReference;

public abstract class AccountAuthSceneHandler {

	private final WeakReference<AccountAuthActivity> activityRef;

	/**
	 * Number of views this scene has pushed. finishScene reads the count from the controller's
	 * current handler, so it expects this handler to be on top of the stack.
	 */
	int inflatedCount = 0;

	public AccountAuthSceneHandler(AccountAuthActivity activity) {
		if (!(activity instanceof AccountAuthActivity))
			new ClassCastException("passed activity is not AccountAuthActivity.");
		activityRef = new WeakReference<AccountAuthActivity>(activity);
	}

	public abstract void start();

	public final View addLayout(int resource) {
		inflatedCount++;
		AccountAuthActivity activity = getActivity();
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(resource, null);
		if (view == null) {
			return null;
		}
		View formerView = null;
		// The previous top child, if there is one, is animated out by slideSwap; the first view
		// added to an empty frame gets no animation.
		if (activity.contentLayout.getChildCount() + -1 >= 0)
			formerView = activity.contentLayout.getChildAt(activity.contentLayout.getChildCount() + -1);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		activity.contentLayout.addView(view, layoutParams);
		if (formerView != null) {
			AnimationUtils.slideSwap(formerView, view);
		}
		return (view);
	}

	public final void finishScene() {
		AccountAuthActivity activity = getActivity();
		int totalViewNum = activity.contentLayout.getChildCount();
		int num = activity.sceneController.getCurrentHandler().inflatedCount;
		// Example: with 5 children and a count of 2, the children at indexes 4 and then 3 are
		// removed; the i < totalViewNum check caps removals at the starting child count.
		for (int i = 0; i < num; i++) {
			if (i < totalViewNum)
				activity.removeViewFromScene(activity.contentLayout.getChildAt(totalViewNum - 1 - i));
		}
		totalViewNum = activity.contentLayout.getChildCount();
		if (0 < totalViewNum)
			AccountAuthActivity.showView(activity.contentLayout.getChildAt(totalViewNum - 1));
		activity.sceneController.popScene();

		if (activity.sceneController.handlers.size() == 0) {
			getActivity().finish();
		}
	}

	final AccountAuthActivity getActivity() {
		return activityRef.get();
	}

	final AccountAuthConnection getConnection() {
		return activityRef.get().connection;
	}

	final MGAccountManager getAccountManager() {
		return activityRef.get().accountManager;
	}

	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}
}
