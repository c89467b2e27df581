package com.talbeza.android.sh_bleach.common;

import java.util.List;

/**
 * 接続処理のNotify内容を通知するリスナー。
 */
public interface MGTaskManager$ConnectionNotifyListener {
    /**
	 * @param notifyMode
	 *            通知タイプ
	 * @param errorCode
	 *            結果ステータス
	 * @param contentId
	 *            通知対象のコンテンツID
	 * @param subContentList
	 *            通知対象のサブコンテンツのList
	 * @return 通知処理の結果
	 */
	boolean onConnectionNotify(int notifyMode, int errorCode, String contentId, List<MGTaskManager$ConnectionNotifyListener$SubContent> subContentList);
}
