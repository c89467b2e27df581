package com.talbeza.android.sh_bleach.common;

import java.util.Date;

/**
 * オンラインコンテンツをデータベースに保存するためのデータ
 *
 */
public class MGOnlineContentsListItemForDBStore {
    public String contentId;
    public String title;
    public String subtitle;
    public String author;
    public String publisher;
    public String coverUrl;
    public String genre;
    public String price;
    public String extra;
    public long fileSize;
    public int pageCount;
    public int volume;
    public int itemCount;
    public String thumbnailUrl;
    public String summary;
    public String iconUrl;
    public int revision;
    public String url;
    public String edition;
    public String language;
    public String copyright;
    public String series;
    public Date publishDate;
    public Date lastUpdated;
    public Date freePeriodStart;     //無料開始時間
    public Date freePeriodEnd;       //無料終了時間
    public int sortOrder;
    public MGOnlineContentsListItem.TagGroup[] tagGroups;
    public String[] categories;
    public String[] keywords;
    public String[] tags;
    public boolean isPurchased;
    public boolean isFree;
    public boolean isRental;
    public boolean isLocked;
    public boolean isNew;
    public int rank;

    public final MGOnlineContentsListItemForDBStore copyFrom(MGOnlineContentsListItem item) {
        this.contentId = item.contentsId;
        this.title = item.getTitle();
        this.subtitle = item.subtitle;
        this.author = item.getAuthor();
        this.publisher = item.getPublisher();
        this.coverUrl = item.getCoverUrl();
        this.genre = item.getGenre();
        this.fileSize = item.fileSize;
        this.thumbnailUrl = item.getThumbnailUrl();
        this.summary = item.getSummary();
        this.iconUrl = item.getIconUrl();
        this.revision = item.getRevision();
        this.isPurchased = item.isPurchased();
        this.price = item.getPrice();
        this.extra = item.extra != null ? String.valueOf(item.extra) : null;
        this.url = item.getUrl();
        this.pageCount = item.pageCount;
        this.edition = item.getEdition();
        this.language = item.getLanguage();
        this.volume = item.volume;
        this.copyright = item.getCopyright();
        this.series = item.getSeries();
        this.lastUpdated = item.getLastUpdated();
        this.freePeriodStart = item.dateTable.getDate(item.contentsId,"FREEPERIOD_START");
        this.freePeriodEnd = item.dateTable.getDate(item.contentsId,"FREEPERIOD_END");
        this.isFree = item.isFreeCode();
        this.itemCount = item.itemCount;
        this.publishDate = item.publishDate;
        this.tagGroups = item.tagGroups;
        this.isNew = item.isNew;
        this.rank = item.rank;
        this.sortOrder = item.sortOrder;
        this.categories = item.getCategories();
        this.isRental = item.isRental();
        this.isLocked = item.isLocked();
        this.keywords = item.getKeywords();
        this.tags = item.tags != null ? item.tags : new String[0];

        return this;
    }
}
