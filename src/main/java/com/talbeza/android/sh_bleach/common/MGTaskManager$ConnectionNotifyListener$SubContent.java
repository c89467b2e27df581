/*
 * Immutable pair of a sub content's id and name, passed in lists to connection notify listeners.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * 通知するサブコンテンツの情報。
 *
 */
public class MGTaskManager$ConnectionNotifyListener$SubContent {
	public final String contentId;
	public final String contentName;
    
    public MGTaskManager$ConnectionNotifyListener$SubContent(String contentId, String contentName) {
        this.contentId = contentId;
        this.contentName = contentName;
    }
}
