/*
 * Models one preference row built from the preference XML. The constructor reads the tag's title
 * and key resource, parseProcesses appends the tag's processes, and the list adapter calls
 * createView for each row and runClickProcesses on a tap. Subclasses replace both of these and set
 * viewType so the list can keep row layouts apart. enabled is set by account processes and read by
 * the adapter and by inflateView, and release drops the process list at teardown.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.ArrayList;

class SettingActivity$PublisPreference {
  final SettingActivity activity;

  Context                 context       = null;
  String                  title         = null; // copied from the preference XML
  /**
   * Resource id of the key attribute, 0 when the tag has none; PublisPreferenceManager stores
   * values under it.
   */
  int                     keyResId;
  ArrayList<SettingActivity$PublisPreferenceProcessInterface> processes   = new ArrayList<SettingActivity$PublisPreferenceProcessInterface>();
  /**
   * Row layout kind reported to the list adapter; it must stay below the adapter's view type count
   * of 4.
   */
  protected int           viewType      = 0;

  int                     backgroundResId = 0;
  boolean                 enabled = true;

  public SettingActivity$PublisPreference(SettingActivity activity, Context context, AttributeSet attrs) {
      super();
      this.activity = activity;
      this.context = context;
      readAttributes(context, attrs);
  }

  // Read title and key from the XML attributes
  private void readAttributes(Context context, AttributeSet attrs) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.title, android.R.attr.key });
      int num = typedArray.getIndexCount();
      // getIndex returns the position in the requested array, so case 0 is title and case 1 is
      // key; attributes missing from the tag are not visited.
      for (int index = 0; index < num; ++index) {

          int value = typedArray.getIndex(index);

          switch (value) {
          case 0: // "title"
              title = typedArray.getString(value);
              break;
          case 1: // "key"
              keyResId = typedArray.getResourceId(value, 0);
              break;
          default:
              break;
          }
      }
      typedArray.recycle();
  }

  // Returns data of ViewType.
  public final int getViewType() {
      return viewType;
  }

  // Returns data of Process.
  public final SettingActivity$PublisPreferenceProcessInterface getProcess (int idx) {
      return processes.get(idx);
  }

  // Run event handler.
  public void runClickProcesses(View view) {
      int size = processes.size();
      for (int idx = 0; idx < size; ++idx) {
          SettingActivity$PublisPreferenceProcessInterface process = processes.get(idx);
          if (process.getProcessType() == SettingActivity$PublisPreferenceProcessInterface.PPP_TYPE_ONCLICK) {
              // Only ONCLICK processes run, in list order, with null data; the tapped view is not
              // passed on.
              process.execute(this, null);
          }
      }
  }
  
  // Set resource and return view.
  public View createView() {
      View view = inflateView(R.layout.setting_preference);
      // 0 means no background resource, so the layout's own background stays.
      if (backgroundResId > 0) {
          view.setBackgroundResource(backgroundResId);
      }
      return view;
  }

  // Inflate the specified layout and set the title on it.
  protected final View inflateView(int layoutResId) {
      final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(layoutResId, null);

      // The block runs once when a title exists and not at all otherwise, so a null title leaves
      // the layout's text as inflated.
      int size = title != null ? 1 : 0;
      for (int i = 0; i < size; ++i) {
          TextView textView = (TextView)view.findViewById(R.id.setting_preference_title);
          if (null != textView) {
              textView.setText(title);
              
              if (!enabled) {
                  textView.setTextColor(activity.getResources().getColor(R.color.setting_disable));
              }
          }
      }

      return view;
  }

  /**
   * Release the processes.
   */
  public void release() {
      processes.clear();
      processes = null;
  }
}
