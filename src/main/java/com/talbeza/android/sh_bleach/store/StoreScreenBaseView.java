/*
 * FrameLayout base for store screens that keeps a stack of child screens in childViewInfos, with
 * the newest entry at index 0. addChildView pushes a child into a resolved container, with an
 * optional horizontal slide, and records it. goBack first lets the top child handle back, then
 * pops that entry and restores the visibility of whatever lies beneath it. findParentView and
 * findTopmostChild walk the parentContainer links and the stacks to decide whether this view may
 * add children. Managers arrive through setManager as public fields. The detached flag is set from
 * the window callbacks and stops back navigation.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.util.ImageViewUtil;

import java.util.ArrayList;

/**
 * ストアでの画面要素処理を行う基底Viewクラス
 */
abstract public class StoreScreenBaseView extends FrameLayout {

	public MGDownloadManager downloadManager;
	public MGFileManager fileManager;
	public MGDatabaseManager databaseManager;
	public MGPurchaseContentsManager purchaseContentsManager;
	public MGDownloadServiceManager downloadServiceManager;
	public MGTaskManager taskManager;
	public NetworkConnection networkConnection;
	public MGAccountManager accountManager;
	public SyncManager syncManager;

	/**
	 * Kept so subclasses can build helpers that need the Context.
	 */
	protected final Context context;

	/**
	 * Set on a child by addChildView to the container it went into; findParentView follows this
	 * chain upward.
	 */
	private ViewGroup parentContainer;
	/**
	 * Used as the container when addChildView receives no explicit parent view.
	 */
	public ViewGroup externalParentView;
	/**
	 * Index 0 is the topmost child; addChildView inserts there and goBack removes from there.
	 */
	protected final ArrayList<ChildViewInfo> childViewInfos = new ArrayList<ChildViewInfo>();
	/**
	 * Volatile because observers running on other threads read it.
	 */
	protected volatile boolean detached = false;

	/*
	 * コンストラクタ
	 */
	public StoreScreenBaseView(Context context) {
		super(context);
		this.context = context;
	}

	/*
	 * コンストラクタ
	 */
	public StoreScreenBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public boolean addChildView(StoreScreenBaseView childView) {
		// Animated add into the default container.
		return addChildView(childView, true, null);
	}

	/*
	 * @return true:追加成功、false:追加に失敗
	 */
	public boolean addChildView(final StoreScreenBaseView view, final boolean animation, ViewGroup parentView) {
		// At the root (no StoreScreenBaseView above), this view must be visible; otherwise it must
		// be the topmost descendant of the root. On refusal the rejected view gets onStopView and
		// false is returned.
		boolean activeTop = true;
		StoreScreenBaseView parent = this.findParentView();
		if (parent == null || (parent instanceof StoreScreenBaseView == false)) {
			if (this.getVisibility() != View.VISIBLE) {
				Log.e("PUBLIS", "#### this view is not visible!!");
				activeTop = false;
			}
		} else if (parent.findTopmostChild().equals(this) == false) {
			Log.e("PUBLIS", "##### this view is not top child!!");
			activeTop = false;
		}
		if (activeTop == false) {
			Log.e("PUBLIS", "#### addChildViewInfo error end");
			view.onStopView();
			return false;
		}

		// Container order: the explicit parentView, then externalParentView, then this view's
		// parent if that is a StoreScreenBaseView, otherwise this view itself.
		ViewGroup currentParentView = parentView;
		if (currentParentView == null) {
			currentParentView = this.externalParentView;
		}
		if (currentParentView == null) {
			currentParentView = (ViewGroup) this.getParent();
			if ((currentParentView instanceof StoreScreenBaseView) == false) {
				currentParentView = this;
			}
		}

		final View targetView;
		final StoreScreenBaseView previousView;
		{
			// getChildAt returns null for an empty container, which leaves targetView null and
			// skips the slide-out. previousView is the old top of this view's own stack.
			final View v = currentParentView.getChildAt(currentParentView.getChildCount() - 1);
			targetView = v;

			StoreScreenBaseView pv = null;
			if ((childViewInfos.isEmpty() == false)) {
				pv = childViewInfos.get(0).childView;
			}
			previousView = pv;
		}

		// Slide distance equals this view's width. Example: with width 1080 the new view moves
		// from x 1080 to 0 while the old content moves from 0 to -1080.
		final int slideInitPosition = this.getWidth();
		final TranslateAnimation move_out, move_in;
		move_in = new TranslateAnimation(slideInitPosition, 0, 0, 0);
		move_out = new TranslateAnimation(0, slideInitPosition * (-1), 0, 0);

		move_out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				if (animation == true && targetView != null && view != null) {
					// The swap happens only if the new view still has a parent, so a view removed
					// during the 300 ms slide is not revealed.
					if (view.getParent() != null) {
						targetView.setVisibility(View.GONE);
						view.setVisibility(View.VISIBLE);

						if (previousView != null) {
							previousView.setVisibility(View.GONE);
						}

					}
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		final long time = 300;
		move_in.setDuration(time);
		move_out.setDuration(time);

		if (animation == true && targetView != null) {
			view.startAnimation(move_in);
			targetView.startAnimation(move_out);
		}

		if (animation) {
			// アニメーションありの場合で、既に同じ種類のViewが追加済みの場合、既に存在するViewを削除する。
			StoreScreenBaseView topmostParent = this.findParentView();
			StoreScreenBaseView topmostChild = null;
			if (topmostParent == null) {
				topmostChild = this.findTopmostChild();
			} else {
				topmostChild = topmostParent.findTopmostChild();
			}
			// Compared by exact runtime class; the existing view's container handles goBack before
			// the new view is added.
			if (topmostChild != null && (topmostChild instanceof StoreScreenBaseView) && topmostChild.getClass().equals(view.getClass())) {
				// 既に同じ種類のViewが追加済みの場合だけViewを削除する対象とする。
				if (topmostChild.parentContainer instanceof StoreScreenBaseView) {
					((StoreScreenBaseView) topmostChild.parentContainer).goBack();
				}
			}
		}

		currentParentView.addView(view);

		// bringToFront puts the view last in the container, so the next addChildView sees it
		// through getChildAt(count - 1).
		view.bringToFront();

		view.parentContainer = currentParentView;

		// addedToContainer stores the animation flag; goBack removes only entries where it is
		// true.
		final ChildViewInfo info = new ChildViewInfo(animation, view, currentParentView);
		// 追加したViewをリストの先頭に追加。
		childViewInfos.add(0, info);

		return true;
	}

	/**
	 * 次戻るボタンが押された時に、戻る処理を実行できるかどうかを返す。
	 */
	public boolean canGoBack() {
		// True only while attached with a top child that was added with animation or that can go
		// back itself.
		return isTopChildActive();
	}

	/**
	 * 戻るボタンが押された時の処理を実行する。
	 *
	 * @return 処理が完了したのであればtrue
	 */
	public boolean goBack() {
		// Back first goes to the top child if it can go back. Otherwise the top entry is popped,
		// but only if it was added with animation; if not, false is returned and nothing is
		// removed. When the stack becomes empty, the container, its last child and this view are
		// made visible.
		boolean ret = false;
		if (detached == false && canGoBack() && isTopChildActive()) {
			if (childViewInfos.isEmpty() == false) {
				StoreScreenBaseView child = childViewInfos.get(0).childView;
				if (child.canGoBack()) {
					child.goBack();
					return true;
				}
			}

			if (childViewInfos.isEmpty() == false) {
				// アニメーション済みのものだけ削除
				ChildViewInfo info = childViewInfos.get(0);
				if (info.addedToContainer == true) {
					ViewGroup p = info.container;
					p.removeView(info.childView);
					childViewInfos.remove(info);
					if (childViewInfos.isEmpty()) {
						p.setVisibility(View.VISIBLE);
						View pi = p.getChildAt(p.getChildCount() - 1);
						if (pi != null) {
							pi.setVisibility(View.VISIBLE);
						}
						this.setVisibility(View.VISIBLE);
					} else {
						// 残った下の子ビューを操作
						childViewInfos.get(0).childView.setVisibility(View.VISIBLE);
					}
				} else {
					// アニメーションで追加されていなければ何も消さない
					return false;
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 子Viewへ再帰的に通知する。
	 */
	public void refreshChildViews() {
		// Recurses through every entry in the stack; at a view with no children it does nothing
		// unless overridden.
		if (childViewInfos.isEmpty() == false) {
			for (ChildViewInfo info : childViewInfos) {
				info.childView.refreshChildViews();
			}
		}
	}

	/**
	 * Lifecycle hooks reached through resumeTopChild, pauseTopChild and stopTopChild; addChildView
	 * also calls onStopView on a view it rejects.
	 */
	public abstract void onResumeView();

	public abstract void onPauseView();

	public abstract void onStopView();

	@Override
	public void onAttachedToWindow() {
		detached = false;
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		// Set before images are released so that concurrent observers stop acting on this view.
		detached = true;
		ImageViewUtil.releaseImages(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Follows index 0 downward until a view with an empty stack; returns this when there are no
	 * children.
	 */
	private StoreScreenBaseView findTopmostChild() {
		StoreScreenBaseView topmostChild = this;
		while (topmostChild.childViewInfos.isEmpty() == false) {
			topmostChild = topmostChild.childViewInfos.get(0).childView;
		}
		return topmostChild;
	}

	/**
	 * Returns the root StoreScreenBaseView of the parentContainer chain, or null when this view is
	 * itself the root.
	 */
	private StoreScreenBaseView findParentView() {
		if (parentContainer != null && (parentContainer instanceof StoreScreenBaseView)) {
			final StoreScreenBaseView view = (StoreScreenBaseView) parentContainer;
			final StoreScreenBaseView res = view.findParentView();
			if (res == null) {
				return view;
			} else {
				return res;
			}
		} else {
			return null;
		}
	}

	protected final boolean isTopChildActive() {
		if (detached || childViewInfos.isEmpty()) {
			return false;
		}

		boolean exist = false;
		// The top entry counts as active if it was added with animation, or, failing that, if that
		// child can go back itself.
		if (!childViewInfos.isEmpty() && childViewInfos.get(0).addedToContainer == true) {
			// アニメーションで追加された子があればアクティブ
			exist = true;
		}

		if (exist == false) {
			if (!childViewInfos.isEmpty()) {
				ChildViewInfo info = childViewInfos.get(0);
				StoreScreenBaseView child = info.childView;
				if (info.addedToContainer == false && child.canGoBack()) {
					// 下の子ビューが戻る処理を実行できる場合
					exist = true;
				}
			}
		}

		return exist;
	}

	/**
	 * Resume, pause and stop affect only the top child, never deeper entries.
	 */
	public final void resumeTopChild() {

		if (!childViewInfos.isEmpty()) {
			childViewInfos.get(0).childView.onResumeView();
		}
	}

	public final void pauseTopChild() {

		if (!childViewInfos.isEmpty()) {
			childViewInfos.get(0).childView.onPauseView();
		}
	}

	public final void stopTopChild() {

		if (!childViewInfos.isEmpty()) {
			childViewInfos.get(0).childView.onStopView();
		}
	}

	public final void setExternalParentView(final ViewGroup v) {
		this.externalParentView = v;
	}

	/**
	 * Plain assignment; subclasses extend it to build their own helpers from these fields.
	 */
	public void setManager(MGDownloadManager downloadManager, MGFileManager fileManager, MGDatabaseManager databaseManager,
			MGPurchaseContentsManager purchaseContentsManager, MGDownloadServiceManager downloadServiceManager, MGTaskManager taskManager, NetworkConnection networkConnection,
			MGAccountManager accountManager, SyncManager syncManager) {
		this.downloadManager = downloadManager;
		this.fileManager = fileManager;
		this.databaseManager = databaseManager;
		this.purchaseContentsManager = purchaseContentsManager;
		this.downloadServiceManager = downloadServiceManager;
		this.taskManager = taskManager;
		this.networkConnection = networkConnection;
		this.accountManager = accountManager;
		this.syncManager = syncManager;
	}

	/**
	 * Viewの追加状態を保存するためのクラス
	 */
	public static class ChildViewInfo {

		/**
		 * Holds the animation flag passed to addChildView, not whether the view is currently in a
		 * container.
		 */
		final boolean addedToContainer;

		/** 追加するView */
		final StoreScreenBaseView childView;

		/** Viewの格納先コンテナ */
		final ViewGroup container;

		public ChildViewInfo(boolean addedToContainer, StoreScreenBaseView childView, ViewGroup container) {
			this.addedToContainer = addedToContainer;
			this.childView = childView;
			this.container = container;
		}
	}

	/**
	 * Type of the progress widget a BuildViewInfo can carry.
	 */
	interface StoreScreenProgressWidgetInterface {
		void setProgress(int percent);
	}
}
