/*
 * Flat, mutable record of one online content item as it is written to the database. copyFrom fills
 * most fields from an MGOnlineContentsListItem and returns this, so a call can be chained right
 * after construction.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Date;

/**
 * オンラインコンテンツをデータベースに保存するためのデータ
 *
 */
public class MGOnlineContentsListItemForDBStore {
    public String cid;
    public String name;
    public String name2;
    public String coverUrl;
    public long coverTimestamp;
    public String description;
    public String description2;
    public String price;
    public int currency;
    public boolean purchased;
    public boolean purchasedInExtStore;
    public String cver;
    public String tags;
    public String series;
    public int volume;
    public String author;
    public String author2;
    public int rating;
    public String genre;
    public String preview;
    public Date purchasedDay;
    public Date freePeriodStart;     //無料開始時間
    public Date freePeriodEnd;       //無料終了時間
    public boolean lookInside;
    public int sortCode;
    public Date deliverStart;
    public String publisherId;
    public String parentId;
    public boolean available;
    public int contentFormat;
    public int v1Page;
    public String iTunesProductType;
    public boolean deliveredBySubscription;
    public MGOnlineContentsListItem.TagGroup[] tagGroups;
    public String[] subContentIds;
    public String[] previousContentIds;
    public String[] nextContentIds;
    /** 既存の項目から引き継ぐロック・レンタルの状態 (ContentsV1Tool$3) */
    public boolean isLocked;
    public boolean isRental;

    /**
     * The item keeps the list values under the names of its constructor, in the order
     * ContentsV1Tool passes them (id = cover timestamp, leading/trailing name = descriptions,
     * status code = price, sort code = currency, ...); they are copied back to their columns here.
     */
    public final MGOnlineContentsListItemForDBStore copyFrom(MGOnlineContentsListItem item) {
        // previousContentIds, nextContentIds, isLocked and isRental are not set here and keep
        // whatever values they already had.
        this.cid = item.contentsId;
        this.name = item.getTitle();
        this.name2 = item.getTitleKana();
        this.coverUrl = item.getCoverUrl();
        this.coverTimestamp = item.id;
        this.description = item.getLeadingName();
        this.description2 = item.getTrailingName();
        this.price = item.getStatusCode();
        this.currency = item.getSortCode();
        this.purchased = item.isPurchaseFlag();
        // purchasedInExtStore and deliveredBySubscription are always reset to false, and tags to
        // null, whatever the item holds.
        this.purchasedInExtStore = false;
        this.cver = item.getCver();
        this.tags = null;
        this.series = item.getSerialText();
        this.volume = item.volume;
        this.author = item.getSubName();
        this.author2 = item.getExtra();
        this.rating = item.pages;
        this.genre = item.getShelfCode();
        this.preview = item.getPreviewUrl();
        this.purchasedDay = item.getPurchaseDate();
        // Both free-period dates come from the item's databaseManager keyed by contentsId, so each
        // copyFrom performs two shelf-date lookups.
        this.freePeriodStart = item.databaseManager.loadShelfDate(item.contentsId, "FREEPERIOD_START");
        this.freePeriodEnd = item.databaseManager.loadShelfDate(item.contentsId, "FREEPERIOD_END");
        this.lookInside = item.isLookInsideMode();
        this.sortCode = item.count;
        this.deliverStart = item.publishDate;
        this.publisherId = item.getPid();
        this.parentId = item.getParentId();
        this.available = item.limited;
        this.contentFormat = item.seriesNumber;
        this.v1Page = item.seriesCount;
        this.iTunesProductType = item.kind;
        this.deliveredBySubscription = false;
        this.tagGroups = item.tagGroups;
        // subContentIds receives the item's tags array, while tagGroups is assigned by reference
        // above.
        this.subContentIds = item.getTags();
        return this;
    }
}
