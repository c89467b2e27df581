/*
 * Relays launches to MainActivity. A static factory builds the launch Intent, optionally with a
 * URI and the class name of a service. On resume, a user not allowed by MultipleUsersUtils gets a
 * toast and nothing else happens; otherwise the URI is stored in the application as pending data,
 * MainActivity is brought to the front, and the named service, if any, is started with the same
 * URI. The relay then finishes.
 */
package com.talbeza.android.sh_bleach.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.MultipleUsersUtils;

/**
 * MainActivityを起動するための中継クラス。 getIntent().getData()でURIが渡された場合はアプリケーションに保持させ、
 * 指定があれば別のサービスも起動する。
 */
public class ToMainActivityAndOtherTranslatorActivity extends Activity {

    public static final Intent createIntent(Context context) {
        return createIntentWithUri(context, null);
    }

    public static final Intent createIntentWithUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, ToMainActivityAndOtherTranslatorActivity.class));
        // A null uri leaves the Intent without data, so onResume stores no pending data.
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * The OTHER_SERVICE extra holds a class name in this package; onResume starts it as a service.
     */
    public static final Intent createIntentWithService(Context context, String uri, String otherService) {
        Intent intent = createIntentWithUri(context, uri);
        intent.putExtra("OTHER_SERVICE", otherService);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!MultipleUsersUtils.isAllowedUser(this)){
            Toast.makeText(this, R.string.subaccount_not_supported, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent intentTop = getIntent();
        Uri uriOrg = intentTop.getData();
        if (uriOrg != null) {
            String uri = uriOrg.toString();
            PBApplication app = (PBApplication) this.getApplication();
            // The URI is stored before MainActivity is started, so it is already in the
            // application when that activity comes up.
            app.setPendingData(uri);
        }
        
        Intent intentMain = new Intent(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.setComponent(new ComponentName(this, MainActivity.class));
        // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and clears activities above it
        // instead of stacking a new copy.
        intentMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.startActivity(intentMain);

        String otherService = intentTop.getStringExtra("OTHER_SERVICE");
        if (otherService != null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName(this, otherService);
            // The service gets the original URI, without any extra parameter, and may get null
            // when none was passed.
            serviceIntent.setData(uriOrg);
            this.startService(serviceIntent);
        }
        
        finish();
    }
}
