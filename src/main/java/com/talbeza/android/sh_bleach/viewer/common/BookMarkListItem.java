package com.talbeza.android.sh_bleach.viewer.common;

import java.io.Serializable;

/**
 * ブックマーク（しおり）1件、または目次の1項目をあらわすクラス。<br>
 * 各フィールドはデータベースのBOOKMARK_PAGEテーブルの列（CID, PAGE, EX1, EX2, EX3, BOOKMARK_DESCRIPTION,
 * BOOKMARK_DATE, PAGEREF）に対応する。位置の意味はビューアごとに異なり、テキスト（小説）では
 * page=ページ位置、ex1=行、ex2=行内の文字位置、ex3=次の画像ページ数、EPUB・XMDFではpage=位置と
 * pageRef=ページ参照、その他ではex1=ページ番号を持つ。
 */
public class BookMarkListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** コンテンツID。 */
    public String cid;
    /** 位置（ページ位置・進捗）。 */
    public int page;
    /** 位置の補助値1（行・ページ番号）。 */
    public int ex1;
    /** 位置の補助値2（行内の文字位置）。 */
    public int ex2;
    /** 位置の補助値3。 */
    public int ex3;
    /** メモ（目次では見出し）。 */
    public String description;
    /** 作成・更新日時（ミリ秒）。 */
    public Long date;
    /** ページ参照（位置を表す文字列）。 */
    public String pageRef;

    public BookMarkListItem() {
        this.cid = null;
        this.page = -1;
        this.ex1 = -1;
        this.ex2 = -1;
        this.ex3 = -1;
        this.description = null;
        this.date = Long.valueOf(System.currentTimeMillis());
        this.pageRef = null;
    }

    /**
     * 値を指定して作成する。
     * @param cid コンテンツID
     * @param ex3 表示上のページ（ない場合は-1）
     * @param page 位置
     * @param ex1 行
     * @param ex2 行内の文字位置
     * @param description メモ
     * @param date 日時（ミリ秒）
     * @param pageRef ページ参照
     */
    public BookMarkListItem(String cid, int ex3, int page, int ex1, int ex2, String description, Long date, String pageRef) {
        this.cid = cid;
        this.ex3 = ex3;
        this.page = page;
        this.ex1 = ex1;
        this.ex2 = ex2;
        this.description = description;
        this.date = date;
        this.pageRef = pageRef;
    }

    /** コピーを作成する。 */
    public BookMarkListItem(BookMarkListItem other) {
        this(other.cid, other.ex3, other.page, other.ex1, other.ex2, other.description, other.date, other.pageRef);
    }
}
