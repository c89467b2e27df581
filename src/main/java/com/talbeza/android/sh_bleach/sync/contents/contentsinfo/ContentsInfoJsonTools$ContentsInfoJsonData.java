/*
 * Top-level sync payload: the server timestamp and the per-content records, with type derived from
 * which date object was passed.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * コンテンツ情報同期のデータ。最終同期時のサーバー日時と、コンテンツごとの情報を持つ。
 */
public class ContentsInfoJsonTools$ContentsInfoJsonData {
    /** 一度も同期していないため、全件を上書きで送るデータ */
    public static final int TYPE_ALL = 0;
    /** 前回同期からの差分のデータ */
    public static final int TYPE_DIFF = 1;
    /** 同期日時が未設定であることを示す日時。この実体そのものを渡した場合だけ TYPE_ALL になる。 */
    public static final Date defaultDate = new Date(0L);

    public final int type;
    public final Date serverDate;
    public final List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> contents;

    public ContentsInfoJsonTools$ContentsInfoJsonData(Date serverDate, List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> contents) {
        // Compares by reference, so only the shared defaultDate instance yields TYPE_ALL. A
        // separate new Date(0L) with the same time yields TYPE_DIFF.
        this.type = serverDate == defaultDate ? TYPE_ALL : TYPE_DIFF;
        this.serverDate = serverDate;
        // Wraps the caller's list without copying it. A null list throws NullPointerException.
        this.contents = Collections.unmodifiableList(contents);
    }
}
