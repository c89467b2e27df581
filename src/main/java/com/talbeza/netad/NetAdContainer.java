/*
 * Animates each ad change over 500 ms: the incoming view slides in from one width right while
 * fading in, and the outgoing one slides one width left while fading out. AdView adds a view,
 * calls showNext, then removes currentView.
 */
package com.talbeza.netad;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/** ViewFlipperを継承し、広告AdViewの遷移アニメーションなどを設定するクラス*/
class NetAdContainer extends ViewFlipper {
	/* アニメーションのミリ秒レベルの継続時間 */
	private final int animationDuration = 500;
	View currentView = null;

	/**
	 * Positions are fractions of the view's own width: 1.0 is one width right and -1.0 one width
	 * left, and the vertical position stays 0.
	 */
	private static AnimationSet createFlipAnimation(float fromAlpha,
            float toAlpha, float fromPos, float toPos)

	{
		// Animation SetにAnimationを追加して作成
		AnimationSet result = new AnimationSet(true);

        // Alhpa変化パラメータを設定して追加
        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration((long) 500);
        result.addAnimation(alpha);

        // 位置変化パラメータを設定して追加
        // このアニメーションは画面の左右へのフリック補完アニメーションに用いる
        TranslateAnimation translate =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromPos,
                		Animation.RELATIVE_TO_SELF, toPos,
                		Animation.RELATIVE_TO_SELF, 0.0f,
                		Animation.RELATIVE_TO_SELF, 0.0f);

        translate.setDuration((long) 500);
        result.addAnimation(translate);

		return result;
	}
	
	public NetAdContainer(Context context) {
		super(context);

        // アニメーションを生成
        AnimationSet inAnimation = createFlipAnimation(0.0f, 1.0f, 1.0f, 0.0f);
        AnimationSet outAnimation = createFlipAnimation(1.0f, 0.0f, 0.0f, -1.0f);

        // ViewFlipperにアニメーションを設定
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
	}
	
	@Override
	protected void onDetachedFromWindow()  {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// 親クラスの処理で例外が出た場合はフリップを止める
			stopFlipping();
		}
	}
	
	@Override
	public void removeAllViews() { 
		super.removeAllViews();
		// Cleared so AdView does not try to remove a view that is no longer a child.
		currentView = null;
	}
}
