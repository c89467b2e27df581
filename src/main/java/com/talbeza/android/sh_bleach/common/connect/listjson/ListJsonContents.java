/*
 * Holds one content entry of the list: ids, version, a map of resolution sets, name, author and
 * description fields with second variants, price, purchase data, sort code, availability and cover
 * and preview strings. Nothing here sets the fields, so unset strings stay null, the sort code 0
 * and availability false. toString prints every field in declaration order as "name:value" pairs.
 */
package com.talbeza.android.sh_bleach.common.connect.listjson;

import java.util.HashMap;

public class ListJsonContents {
    private String mContentId;
    private String mItunesProductId;
    private String mAndroidProductId;
    private String mContentVersion;
    /**
     * Map from string keys to resolution sets; HashMap gives no key order, so the printed order of
     * entries is not fixed.
     */
    private HashMap<String, ListJsonResolution> mLatestVersions;
    private String mContentName;
    private String mContentName2;
    private String mContentVolume;
    private String mContentAuthor;
    private String mContentAuthor2;
    private String mContentIsbn;
    private String mContentDescription;
    private String mContentDescription2;
    private String mContentPrice;
    private String mContentCurrency;
    private String mContentPurchased;
    private String mContentPurchasedDate;
    private String mContentGenre;
    private String mContentSeries;
    private int mContentSortCode;
    private String mContentDeliverStartDate;
    private boolean mAvailable;
    private String mContentCoverUrl;
    private String mContentCoverTimestamp;
    private String mContentPreview;
    private String mContentLookInside;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mContentId:").append(mContentId).append(", ");
        sb.append("mItunesProductId:").append(mItunesProductId).append(", ");
        sb.append("mAndroidProductId:").append(mAndroidProductId).append(", ");
        sb.append("mContentVersion:").append(mContentVersion).append(", ");
        // Only this map is skipped when null; every other field prints even when null, and an
        // empty map appends "mLatestVersions:{}, ".
        if (mLatestVersions != null) {
            sb.append("mLatestVersions:").append(mLatestVersions.toString()).append(", ");
        }
        sb.append("mContentName:").append(mContentName).append(", ");
        sb.append("mContentName2:").append(mContentName2).append(", ");
        sb.append("mContentVolume:").append(mContentVolume).append(", ");
        sb.append("mContentAuthor:").append(mContentAuthor).append(", ");
        sb.append("mContentAuthor2:").append(mContentAuthor2).append(", ");
        sb.append("mContentIsbn:").append(mContentIsbn).append(", ");
        sb.append("mContentDescription:").append(mContentDescription).append(", ");
        sb.append("mContentDescription2:").append(mContentDescription2).append(", ");
        sb.append("mContentPrice:").append(mContentPrice).append(", ");
        sb.append("mContentCurrency:").append(mContentCurrency).append(", ");
        sb.append("mContentPurchased:").append(mContentPurchased).append(", ");
        sb.append("mContentPurchasedDate:").append(mContentPurchasedDate).append(", ");
        sb.append("mContentGenre:").append(mContentGenre).append(", ");
        sb.append("mContentSeries:").append(mContentSeries).append(", ");
        // The int and boolean fields print their raw value, so an entry never filled gives
        // "mContentSortCode:0" and "mAvailable:false".
        sb.append("mContentSortCode:").append(String.valueOf(mContentSortCode)).append(", ");
        sb.append("mContentDeliverStartDate:").append(mContentDeliverStartDate).append(", ");
        sb.append("mAvailable:").append(String.valueOf(mAvailable)).append(", ");
        sb.append("mContentCoverUrl:").append(mContentCoverUrl).append(", ");
        sb.append("mContentCoverTimestamp:").append(mContentCoverTimestamp).append(", ");
        sb.append("mContentPreview:").append(mContentPreview).append(", ");
        // The last pair gets no trailing separator, so an all-null entry ends with
        // "mContentLookInside:null".
        sb.append("mContentLookInside:").append(mContentLookInside);
        return sb.toString();
    }
}
