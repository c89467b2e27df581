/*
 * Holds four int values named after display sizes and prints them in fixed order; unset values
 * give "mHVGA:0, mVGA:0, mSVGA:0, mUXGA:0".
 */
package com.talbeza.android.sh_bleach.common.connect.listjson;

public class ListJsonResolution {
    private int mHVGA;
    private int mVGA;
    private int mSVGA;
    private int mUXGA;

    @Override
    public String toString() {
        return new StringBuilder().append("mHVGA:").append(mHVGA).append(", ")
                .append("mVGA:").append(mVGA).append(", ").append("mSVGA:").append(mSVGA)
                .append(", ").append("mUXGA:").append(mUXGA).toString();
    }
}
