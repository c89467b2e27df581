/*
 * Category header row with viewType 1 and its own layout, titled by inflateView; the list adapter
 * reports it disabled, so tapping it does nothing.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talbeza.android.sh_bleach.R;

class SettingActivity$PublisPreferenceCategory extends SettingActivity$PublisPreference {

  public SettingActivity$PublisPreferenceCategory(SettingActivity activity, Context context, AttributeSet attrs) {
      super(activity, context, attrs);
      viewType = 1;
  }

  @Override
  public final View createView() {
      return inflateView(R.layout.setting_preference_category);
  }
}
