/*
 * Click process that builds one Intent from its tag's attributes at parse time and starts it on
 * each tap, marked with a Setting extra.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.Serializable;

/**
* Process name of "intent"
*/
class SettingActivity$launchIntent extends SettingActivity$OnClickProcess {

    Intent intent = null;
    public SettingActivity$launchIntent(SettingActivity activity, Context context, AttributeSet attrs) {
        super(activity);
        intent = new Intent();
        
        // getIndex returns the position in this array, so each case below is the position of its
        // attribute; position 4, targetActivity, has no case and is ignored.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.targetPackage,
                android.R.attr.data, android.R.attr.targetClass, android.R.attr.title, android.R.attr.targetActivity,
                android.R.attr.action });
        int num = typedArray.getIndexCount();
        
        for (int i = 0; i < num; ++i) {
            int attr = typedArray.getIndex(i);
            String value = typedArray.getString(attr);
            switch (attr) {
            case 0: // "targetPackage"
                intent.setPackage(value);
                break;
            case 1: // "data"
                {
                    // A data value given as a resource reference is stored as an Integer id extra,
                    // while a literal value is stored as a string; setData receives the string
                    // form in both cases.
                    int res = typedArray.getResourceId(1, -1);
                    intent.putExtra("data", res > 0 ? (Serializable)Integer.valueOf(res) : (Serializable)value);
                    intent.setData(Uri.parse(value));
                }
                break;
            case 2: // "targetClass"
                {
                    String pkg = intent.getPackage();
                    // The class is set only if targetPackage was applied in an earlier iteration;
                    // setFlags replaces any earlier flags with single top.
                    if (pkg != null) {
                        intent.setClassName(pkg, value);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
                break;
            case 3: // "title"
                intent.putExtra("title", value);
                break;
            case 5: // "action"
                intent.setAction(value);
                break;
            default:
                break;
            }
        }
        typedArray.recycle();
    }
    @Override
    public final boolean execute(SettingActivity$PublisPreference preference, Object data) {
        // The same Intent is reused for every tap, so the extra is put again each time with the
        // same value.
        intent.putExtra("Setting", Boolean.TRUE);
        activity.startActivity(intent);
        return true;
    }
}
