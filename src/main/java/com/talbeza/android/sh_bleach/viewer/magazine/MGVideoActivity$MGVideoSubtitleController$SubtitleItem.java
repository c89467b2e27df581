/*
 * Holds one subtitle cue: its display window in milliseconds and its text, with a reference back
 * to the controller that created it.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGVideoActivity$MGVideoSubtitleController$SubtitleItem
{
    MGVideoActivity$MGVideoSubtitleController$SubtitleItem(MGVideoActivity$MGVideoSubtitleController controller, int s,
			int e, String t) {
		this.controller = controller;
		startTime = s;
        endTime = e;
        text = t;
	}

	final MGVideoActivity$MGVideoSubtitleController controller;

	// 開始時間, 終了時間をミリ秒で格納
    int startTime;
    int endTime;
    String text;

}
