/*
 * Static helpers that start view animations: animations loaded from resources with a fixed 600 ms
 * length, and a horizontal swap that slides one view out to the left while another slides in from
 * the right. Every starter passes its animation through applyAnimation first. That method puts the
 * view on a hardware layer for the run, releases the layer when the animation ends, and forwards
 * the callbacks to an optional caller listener. A duration of -1 resolves to a 300 ms default, and
 * clearViewAnimation stops whatever animation a view holds.
 */
package com.talbeza.android.util;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import com.talbeza.android.sh_bleach.R;

/**
 * 各ViewにAnimationを設定するためのラッパークラス
 */
public final class AnimationUtils {

	/**
	 * hidden
	 */
	private AnimationUtils() {
	}

	/**
	 * アニメーション実行時間<br>
	 * 下記定数と引数で-1が指定された場合のデフォルト値
	 */
	private static final int ANIMATION_DURATION = 300;

	/**
	 * アニメーション時間を返す
	 * @param duration アニメーション時間
	 * @return -1ならデフォルト値
	 */
	private static int resolveDuration(int duration) {
		// Only -1 is treated as the sentinel, and any other value is used as given: -1 gives 300,
		// while 600 stays 600.
		return duration != -1 ? duration : ANIMATION_DURATION;
	}

	/**
	 * @param v
	 *            フェードイン対象
	 */
	public static void fadeIn(View v) {
		// 600 is not -1, so the length is fixed at 600 ms, and setDuration overrides whatever
		// duration the resource declares.
		int animationDuration = resolveDuration(600);
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in);
		anim.setDuration(animationDuration);
		// applyAnimation must run before startAnimation so the layer is in place and the end
		// callback is registered before the first frame.
		applyAnimation(v, anim, null);
		v.startAnimation(anim);
	}

	/**
	 * @param v
	 *            フェードイン対象
	 * @param duration
	 *            アニメーション時間
	 */
	public static void fadeInWithDuration(View v, int duration) {
		int animationDuration = resolveDuration(duration);
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_in);
		anim.setDuration(animationDuration);
		applyAnimation(v, anim, null);
		v.startAnimation(anim);
	}

	/**
	 * 両Viewのスライド（左スライド）
	 * @param hideView
	 *            消すView
	 * @param showView
	 *            出すView
	 */
	public static void slideSwap(final View hideView, View showView) {
		// Uses the 300 ms default with a listener that sets the outgoing view to GONE at the end;
		// without it the view would reappear at its own position once the translation finishes.
		slideSwapWithListener(hideView, showView, ANIMATION_DURATION,
				new AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						hideView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// nothing to do
					}

					@Override
					public void onAnimationStart(Animation animation) {
						// nothing to do
					}
				});
	}

	/**
	 * 両Viewのスライド（左スライド）
	 * @param hideView
	 *            消すView
	 * @param showView
	 *            出すView
	 * @param duration
	 *            アニメーション時間
	 * @param listener
	 *            アニメーション終了後等のコールバック
	 */
	public static void slideSwapWithListener(View hideView, View showView, int duration,
			AnimationListener listener) {
		int animationDuration = resolveDuration(duration);
		// Both offsets come from hideView's width: the shown view moves from one width to the
		// right to 0, and the hidden one moves from 0 to one width to the left. For example, width
		// 480 gives 480→0 and 0→-480.
		TranslateAnimation showAnim = new TranslateAnimation(hideView.getWidth(), 0, 0, 0);
		TranslateAnimation hideAnim = new TranslateAnimation(0, -hideView.getWidth(), 0, 0);

		showAnim.setDuration(animationDuration);
		hideAnim.setDuration(animationDuration);
		// applyAnimation below replaces this listener with its wrapper, but the wrapper forwards
		// to the same listener, so the caller still gets each callback once.
		showAnim.setAnimationListener(listener);

		applyAnimation(showView, showAnim, listener);
		// The outgoing view gets no caller listener, so only showAnim's end reaches the caller.
		applyAnimation(hideView, hideAnim, null);

		showView.startAnimation(showAnim);
		hideView.startAnimation(hideAnim);
	}

	/**
	 * @param v
	 *            対象View
	 * @param listener
	 *            アニメーション終了後等のコールバック
	 */
	public static void fadeInWithListener(View v, AnimationListener listener) {
		int animationDuration = resolveDuration(600);
		// Loads the slide_out resource and forces 600 ms; the caller's listener runs only after
		// the wrapper has released the layer.
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out);
		anim.setDuration(animationDuration);
		applyAnimation(v, anim, listener);
		v.startAnimation(anim);
	}

	/**
	 * @param v
	 *            対象View
	 * @param listener
	 *            アニメーション開始時と終了時に表示状態の変化を受け取るリスナー
	 */
	public static void fadeInWithListener(View v, final AnimationUtils$OnViewVisibilityChangedListener listener) {
		// Maps animation start to onVisibilityVisible and end to onVisibilityGone, and ignores
		// repeats; the listener is called without a null check, so it must be non-null.
		fadeInWithListener(v, new AnimationListener() {
			public void onAnimationStart(Animation anim) {
				listener.onVisibilityVisible();
			}

			public void onAnimationRepeat(Animation anim) {
				// nothing to do
			}

			public void onAnimationEnd(Animation anim) {
				listener.onVisibilityGone();
			}
		});
	}

	/**
	 * Any listener already set on anim is replaced by this wrapper, which owns layer cleanup and
	 * forwards each callback to the caller's listener when one is given; passing null means
	 * cleanup only.
	 */
	private static void applyAnimation(final View v, Animation anim, final AnimationListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType()はAPI レベル11で追加されたので、事前にバージョン判定
			v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation anim) {
				if (listener != null)
					listener.onAnimationStart(anim);
			}

			public void onAnimationRepeat(Animation anim) {
				if (listener != null)
					listener.onAnimationRepeat(anim);
			}

			public void onAnimationEnd(Animation anim) {
				// On API 11 and later the hardware layer added at start is dropped, and older
				// versions free the drawing cache instead; this happens before the caller's
				// onAnimationEnd so the view renders normally when the caller reacts.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					v.setLayerType(View.LAYER_TYPE_NONE, null);
				} else {
					v.destroyDrawingCache();
				}
				if (listener != null)
					listener.onAnimationEnd(anim);
			}
		});
	}

	/**
	 * アニメーションの停止、リセット、アニメーションをView から削除を行う
	 * @param v
	 *            対象View
	 */
	public static void clearViewAnimation(View v) {
		// Does nothing when no animation is attached; reset returns the animation to its initial
		// state before it is detached from the view.
		Animation anim = v.getAnimation();
		if (anim != null) {
			anim.reset();
			v.clearAnimation();
		}
	}
}
