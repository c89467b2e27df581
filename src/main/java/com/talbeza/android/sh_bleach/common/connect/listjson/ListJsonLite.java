/*
 * Holds the same top-level list fields as ListJson but keeps contents only as a list of id
 * strings, rendered as "name:value" pairs.
 */
package com.talbeza.android.sh_bleach.common.connect.listjson;

import java.util.List;

public class ListJsonLite {
    private String mLastUpdate;
    private String mVersion;
    private String mUserToken;
    private ListJsonResolution mResolutions;
    private List<String> mContentIds;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mLastUpdate:").append(mLastUpdate).append(", ");
        sb.append("mVersion:").append(mVersion).append(", ");
        sb.append("mUserToken:").append(mUserToken).append(", ");
        if (mResolutions != null) {
            sb.append("mResolutions:").append(mResolutions.toString()).append(", ");
        }
        // Ids "a" and "b" print as "mContentIds:[a, b]"; when the list is null the string ends
        // with the preceding ", ".
        if (mContentIds != null) {
            sb.append("mContentIds:").append(mContentIds.toString());
        }
        return sb.toString();
    }
}
