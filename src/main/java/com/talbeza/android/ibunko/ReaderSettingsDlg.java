/*
 * Converts between the stored page-animation setting, an enum ordinal under the key pageanim, and
 * the reader menu's radio button ids.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.sh_bleach.R;

import com.talbeza.android.nfbookreader.PageView$AnimationType;
import com.talbeza.android.nfbookreader.StaticConfig;

public final class ReaderSettingsDlg {
    public static int defaultWidth = 160;
    public static int defaultHeight = 256;

    public static int getAnimationRadioId() {
        int animation_id = Config.getInstance().getInteger("pageanim", Integer.valueOf(StaticConfig.defaultAnimation));
        // Any stored ordinal other than CURL or SLIDE selects the none button.
        return animation_id == PageView$AnimationType.CURL.ordinal()?R.id.reader_menu_animation_page_curl: (animation_id == PageView$AnimationType.SLIDE.ordinal()?R.id.reader_menu_animation_slide: R.id.reader_menu_animation_none);
    }

    public static int getAnimationTypeOrdinal(int animation_id) {
        // An unknown id falls back to StaticConfig.defaultAnimation, not to NONE.
        return animation_id == R.id.reader_menu_animation_page_curl?PageView$AnimationType.CURL.ordinal(): (animation_id == R.id.reader_menu_animation_slide?PageView$AnimationType.SLIDE.ordinal(): animation_id == R.id.reader_menu_animation_none?PageView$AnimationType.NONE.ordinal(): StaticConfig.defaultAnimation);
    }

}
