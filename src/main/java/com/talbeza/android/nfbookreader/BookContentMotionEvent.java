package com.talbeza.android.nfbookreader;

import android.view.MotionEvent;

/**
 * タッチイベントと、その種類・リンク先をまとめたクラス。
 */
public class BookContentMotionEvent {
    public enum EventType {
        NORMAL,     // 通常のタッチイベント
        NORMAL_PDF, // PDFの通常のタッチイベント
        LINK,       // リンク操作のイベント
        HIGHLIGHT,  // ハイライトのイベント
    }

    /**
     * タッチイベントの種類
     */
    public final EventType type;

    /**
     * リンク先の情報
     */
    public final String linkTarget;

    /**
     * 元のタッチイベント
     */
    public final MotionEvent motionEvent;

    /**
     * コンストラクタ
     * @param eventType タッチイベントの種類
     * @param linkTarget リンク先の情報
     * @param event タッチイベント情報
     */
    public BookContentMotionEvent(EventType eventType, String linkTarget, MotionEvent event) {
        // All three fields are final and set once. The MotionEvent reference is stored, not
        // copied.
        this.type = eventType;
        this.linkTarget = linkTarget;
        this.motionEvent = event;
    }
}
