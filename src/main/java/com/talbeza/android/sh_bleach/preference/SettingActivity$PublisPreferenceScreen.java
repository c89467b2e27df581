/*
 * Models a screen entry that appears as a row and, when tapped, shows its own list of child
 * preferences. loadPreferences adds children through addPreference, which also subscribes the
 * screen to the account manager when a child observes it. Notifications are handed to the screen's
 * handler and dispatched to the children's observe processes. showView builds the list page over
 * the shared adapter and pushes it onto the activity's view stack; a tap on a list row calls that
 * child's runClickProcesses, so a nested screen opens the next page.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.widget.SizeChangeCatchableLinearLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
* Screen preference class.
*/
public class SettingActivity$PublisPreferenceScreen extends SettingActivity$PublisPreference implements AdapterView.OnItemClickListener, Observer {
  final SettingActivity$PublisPreferenceListAdapter adapter;
  /**
   * Bound to the looper of the thread that constructs the screen, which for loadPreferences is the
   * thread running onCreate.
   */
  private Handler handler = new Handler();
  /**
   * Observables this screen subscribed to, kept so release can unsubscribe; the same instance may
   * appear more than once.
   */
  private ArrayList<Observable> observables = new ArrayList<Observable>();

  public SettingActivity$PublisPreferenceScreen(SettingActivity activity, Context context, AttributeSet attrs) {
      super(activity, context, attrs);
      adapter = new SettingActivity$PublisPreferenceListAdapter(activity, context);
      viewType = 0;
  }

  @Override
  public final void runClickProcesses(View view) {
      // Tapping a screen row opens its page instead of running click processes.
      showView();
  }

  public final void addPreference(SettingActivity$PublisPreference preference) {
      adapter.preferences.add(preference);
      // Only processes already attached are checked, so parseProcesses must finish on a preference
      // before it is added here.
      int size = preference.processes.size();
      for (int i=0; i<size; ++i) {
          SettingActivity$PublisPreferenceProcessInterface ppi = preference.getProcess(i);

          if (ppi.getProcessType() == SettingActivity$PublisPreferenceProcessInterface.PPP_TYPE_OBSERVE
                  && ((SettingActivity$ObserveProcess)ppi).getObservedClass() == MGAccountManager.class) {
              PBApplication application = (PBApplication)((SettingActivity)context).getApplication();
              // Observable.addObserver ignores an observer that is already registered, so several
              // observing children still cause one update call per notification.
              observables.add(application.getAccountManager());
              application.getAccountManager().addObserver(this);
          }
      }

  }
  
  @Override
  public final View createView() {  
      View view = inflateView(R.layout.setting_preference);
      LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.setting_preference_parent);
      if (null != linearLayout) {
          ImageView imageView = new ImageView(this.context);
          imageView.setBackgroundResource(R.drawable.sh_setting_action_next);
          int linearLayoutWidthMatchParent  = ViewGroup.LayoutParams.MATCH_PARENT; 
          int horizontalLayoutHeightMatchParent = ViewGroup.LayoutParams.WRAP_CONTENT;
          // The arrow image gets wrap_content width and match_parent height inside the row
          // container.
          linearLayout.addView(imageView, new ViewGroup.LayoutParams(horizontalLayoutHeightMatchParent, linearLayoutWidthMatchParent));
      }
      return view;
  }

  @Override
  public final void release() {
      int size = adapter.getCount();
      for (int index = 0; index < size; ++index) {
          SettingActivity$PublisPreference preference = adapter.getPreference(index);
          // Nested screens release their own children and subscriptions recursively.
          preference.release();
      }

      // deleteObserver on an observer that is already removed has no effect, so repeated entries
      // do no harm.
      for (int i=0; i<observables.size(); i++) {
          observables.get(i).deleteObserver(this);
      }
      observables = null;
      handler = null;
      super.release();
  }
  
  
  protected final boolean showView() {

   // Inflate the screen layout.
      final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      SizeChangeCatchableLinearLayout view2 = (SizeChangeCatchableLinearLayout) inflater.inflate(R.layout.setting_contents, null);
      if (view2 == null) {
          return false;
      }

   // Set TextView.
      TextView titleTextView = (TextView)view2.findViewById(android.R.id.title);
      if (null != titleTextView) {
          titleTextView.setText(title);
      }

   // Search preference contents.
      FrameLayout preferenceContentsContPainer = (FrameLayout)view2.findViewById(R.id.setting_preference_contents);
      if (null == preferenceContentsContPainer) {
          // The contents layout must contain this frame; the page cannot be built without it, so
          // the code throws instead of returning false.
          throw new RuntimeException("PublisPreferenceScreen : showView() couldn't find \"setting_preference_contents\"");
      }

   // Inflate the list view.
      ListView listView = (ListView)inflater.inflate(R.layout.setting_listview, null);
      if (null == listView) {
          throw new RuntimeException("PublisPreferenceScreen : showView() couldn't inflate \"setting_listview\"");
      }

   // Add preference contents view into the view hierarchy. 
      preferenceContentsContPainer.addView(listView);
      listView.setOnItemClickListener(this);
      // Each opening builds a new ListView over the same adapter, so the child preferences and
      // their state carry over between openings.
      listView.setAdapter(adapter);

      preferenceContentsContPainer.setFocusable(true);
      preferenceContentsContPainer.setFocusableInTouchMode(true);
      preferenceContentsContPainer.requestFocus();

      // Push view2 onto the activity's view stack.
      SettingActivity.pushView(activity, view2);

      return true;
  }

  /**
   * Hands the tapped row to its preference: a nested screen pushes a new page, a check box
   * toggles, and other rows run their click processes.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ((SettingActivity$PublisPreference)parent.getItemAtPosition(position)).runClickProcesses(view);
  }

  @Override
  public void update(Observable observable, Object data) {
      // Observable may call update on any thread, so the work is posted to run on the handler's
      // thread, where views may be touched.
      handler.post(new SettingActivity$PublisPreferenceScreen$1(this, observable, data));
  }
}
