/*
 * Static helper that checks a Uri for a com-access-browser query flag; a null Uri gives false.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.net.Uri;

public class ReaderUtils {
    public ReaderUtils() {
        super();
    }

    public static boolean isComAccessBrowser(Uri url) {
        boolean result = false;
        Uri lowerUri = null;
        if(url != null) {
            // Lower-casing the whole URI lets the parameter name and value match in any case, so
            // TRUE counts as true.
            lowerUri = Uri.parse(url.toString().toLowerCase());
        }

        if(lowerUri != null) {
            String queryParameter = lowerUri.getQueryParameter("com-access-browser");
            if(queryParameter != null) {
                result = queryParameter.equals("true");
            }
        }

        return result;
    }
}
