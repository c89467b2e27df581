/*
 * Check box row whose state lives in PublisPreferenceManager under keyResId: createView shows the
 * stored value, and a tap flips it and saves it.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talbeza.android.sh_bleach.R;

class SettingActivity$PublisPreferenceCheckBox extends SettingActivity$PublisPreference {

  private boolean checked = false;

  public SettingActivity$PublisPreferenceCheckBox(SettingActivity activity, Context context, AttributeSet attrs) {
      super(activity, context, attrs);
      checked = true;
      this.viewType = 2;
  }
  
  @Override
  public final void runClickProcesses(View view) {

      // Toggles from the stored value, not from the widget: stored 0 gives checked true, which is
      // saved as 1; stored 1 gives false, saved as 0.
      checked = 0 == ((Integer)PublisPreferenceManager.getInstance().getValue(keyResId)).intValue();

      CheckBox checkbox = (CheckBox)view.findViewById(R.id.setting_preference_checkbox);
      // The value is still flipped and saved when the row has no check box view.
      if (null != checkbox) {
          checkbox.setChecked(checked);
      }

      PublisPreferenceManager.getInstance().setValue(keyResId, checked ? Integer.valueOf(1) : Integer.valueOf(0));
      PublisPreferenceManager.getInstance().save();
  }

  @Override
  public final View createView() {
      final View view = inflateView(R.layout.setting_preference);
      final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      ViewGroup parent = (ViewGroup)view.findViewById(R.id.setting_preference_parent);
      if (null != parent) {
          // Adds the check box into the base row's container so it sits beside the title.
          inflater.inflate(R.layout.setting_preference_checkbox, parent);
      }
      CheckBox checkbox = (CheckBox)view.findViewById(R.id.setting_preference_checkbox);

      // Any nonzero stored value shows as checked.
      checkbox.setChecked(0 != ((Integer)PublisPreferenceManager.getInstance().getValue(keyResId)).intValue());

      return view;
  }
}
