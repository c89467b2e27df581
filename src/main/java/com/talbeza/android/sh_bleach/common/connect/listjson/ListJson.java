/*
 * Holds a top-level list record: update, version and token strings, one ListJsonResolution and a
 * list of ListJsonContents, and renders them as one line of "name:value" pairs.
 */
package com.talbeza.android.sh_bleach.common.connect.listjson;

import java.util.List;

public class ListJson {
    private String mLastUpdate;
    private String mVersion;
    private String mUserToken;
    private ListJsonResolution mResolutions;
    private List<ListJsonContents> mContents;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mLastUpdate:").append(mLastUpdate).append(", ");
        sb.append("mVersion:").append(mVersion).append(", ");
        sb.append("mUserToken:").append(mUserToken).append(", ");
        // Null resolutions or contents are left out entirely, while null strings print as "null".
        if (mResolutions != null) {
            sb.append("mResolutions:").append(mResolutions.toString()).append(", ");
        }
        if (mContents != null) {
            sb.append("mContents:").append(mContents.toString());
        }
        return sb.toString();
    }
}
