/*
 * Backs each screen's ListView with the preferences added to that screen, in the order
 * addPreference added them. Rows come from each preference's createView, and whether a row can be
 * tapped comes from its enabled flag.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
* ListAdapter over the preferences of a screen.
*/
class SettingActivity$PublisPreferenceListAdapter extends BaseAdapter {

  
  private final Context         context;
  private final LayoutInflater  inflater;
  final ArrayList<SettingActivity$PublisPreference> preferences;
  final SettingActivity activity;
  
  public SettingActivity$PublisPreferenceListAdapter(SettingActivity activity, Context context) {
      super();
      this.activity = activity;
      inflater    = LayoutInflater.from(context);
      preferences = new ArrayList<SettingActivity$PublisPreference>();
      this.context = context;
  }

  public final SettingActivity$PublisPreference getPreference(int position) {
      return preferences.get(position);
  }

  @Override
  public int getCount() {
      return preferences.size();
  }

  @Override
  public Object getItem(int position) {
      return getPreference(position);
  }

  @Override
  public long getItemId(int position) {
      return position;
  }

  @Override
  public int getItemViewType(int position) {
      return preferences.get(position).getViewType();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is built on every call and convertView is not reused, so a row always shows the
      // current title, stored value and enabled state.
      return preferences.get(position).createView();
  }

  @Override
  public boolean isEnabled(int position) { 
      SettingActivity$PublisPreference pref = preferences.get(position);
      // Category headers are never tappable; other rows follow enabled, which account processes
      // set.
      if (pref instanceof SettingActivity$PublisPreferenceCategory) {
          return false;
      }
      return pref.enabled;
  }

  @Override
  public int getViewTypeCount() {
      // Covers the viewType values 0 to 3 used by the preference classes.
      return 4;
  }
  
}
