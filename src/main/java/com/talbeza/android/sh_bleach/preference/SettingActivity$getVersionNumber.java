/*
 * Pre process that runs once during parsing and appends the app's version name to the preference
 * title, before any row view reads that title.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
* Process name of "get_version_number"
* Appends the version name to the preference title.
*/
class SettingActivity$getVersionNumber extends SettingActivity$PreProcess {

    final String packageName;
    
    public SettingActivity$getVersionNumber(SettingActivity activity, Context context) {
        super(activity);
        packageName = context.getPackageName();
    }

    @Override
    public final boolean execute(SettingActivity$PublisPreference preference, Object data) {
        boolean result = true;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // A title T and a version name V become T, a space, then V; if the package lookup
            // fails, the title stays unchanged.
            preference.title = String.format("%s %s", preference.title, info.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return result;
    }
    
}
