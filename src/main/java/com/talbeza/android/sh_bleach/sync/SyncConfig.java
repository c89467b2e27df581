/*
 * Keeps one fixed, ordered list of sync targets built at class load and maps a sync type to the
 * first target in that list that claims it. Registration order is therefore the lookup priority,
 * and the list size is used to size SyncManager's per-type maps.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.sync.batchdownload.SyncTargetDownloadContents;
import com.talbeza.android.sh_bleach.sync.content_list.user_depend.SyncTargetContentsListUserDepended;
import com.talbeza.android.sh_bleach.sync.contents.SyncTargetContents;
import com.talbeza.android.sh_bleach.sync.main_shelf.SyncTargetMainShelf;
import com.talbeza.android.sh_bleach.sync.subscription_info.SyncTargetSubscriptionInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncConfig {

	private static ArrayList<SyncTargetBase> syncTargets = new ArrayList<SyncTargetBase>();

	static {
		// 追加順は処理の優先度になる
		// Wifi Only のタスクは登録順にループを終了する
		SyncTargetBase syncTaskObj;

		syncTaskObj = new SyncTargetContentsListUserDepended();
		syncTargets.add(syncTaskObj);
		syncTaskObj = new SyncTargetDownloadContents();
		syncTargets.add(syncTaskObj);
		syncTaskObj = new SyncTargetSubscriptionInfo();
		syncTargets.add(syncTaskObj);
		syncTaskObj = new SyncTargetContents();
		syncTargets.add(syncTaskObj);
		syncTaskObj = new SyncTargetMainShelf();
		syncTargets.add(syncTaskObj);
	}

	/**
	 * Returns the first registered target whose isSupported accepts the type, or null when none
	 * does; if two targets claim the same type, the earlier one always wins.
	 */
	public static SyncTargetBase getTarget(SyncConfig$SyncType syncType) {
		Iterator<SyncTargetBase> iter = syncTargets.iterator();
		SyncTargetBase target = null;
		while (iter.hasNext()) {
			target = iter.next();
			if (target.isSupported(syncType)) {
				break;
			} else {
				target = null;
			}
		}
		return target;
	}

	public static int getTargetCount() {
		return syncTargets.size();
	}

}
