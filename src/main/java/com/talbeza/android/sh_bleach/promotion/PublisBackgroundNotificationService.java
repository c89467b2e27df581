/*
 * Fetches update-notification info from an ad server on a background thread and shows it as a
 * custom notification, skipping info identical to the last one shown. When the service starts, it
 * sets the ad config storage path, builds a request URL from the application id and secret key
 * resources, and creates a NetAdBase that runs a NetAdRestClient on its own thread. The client
 * reports back through the AdListener callbacks, and messages posted to the Handler are passed
 * back to the client. The last info shown is kept in memory and serialized to a history file, so a
 * later launch does not show the same notification again.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.main.ToMainActivityAndOtherTranslatorActivity;
import com.talbeza.android.sh_bleach.util.NotificationManagerWrapper;
import com.talbeza.netad.Ad;
import com.talbeza.netad.AdListener;
import com.talbeza.netad.AdManager;
import com.talbeza.netad.Config;
import com.talbeza.netad.NetAdRestClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;

public class PublisBackgroundNotificationService extends Service {

    /**
     * Each onStart replaces this with a new NetAdBase, which loads history again and starts its
     * own fetch thread.
     */
    NetAdBase netAdBase = null;
    final String logPrefix = "PublisBackgroundNotificationService :";
    final Timer timer = new Timer();
    String adUrl = com.talbeza.android.sh_bleach.common.SLIM.serverUrl("https://ads-staging.example/") + "ads?f=json&v=1.0";
    final String historyPath = "/data/data/" + "com.talbeza.android.sh_bleach" + "/updatenotif.history";
    private final String adConfigPath = "/data/data/" + "com.talbeza.android.sh_bleach" + "/update_adconfig.plist";
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs through start
        // requests.
        return null;
    }
    
    @Override
    public void onCreate() {
        
    }
    
    @Override
    public void onDestroy() {
        timer.cancel();
        
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        // The storage path is set before NetAdBase is built, so it is in place before AdManager
        // and NetAdRestClient are set up.
        Config.setStoragePath(adConfigPath);
        // adUrl already ends in "?f=json&v=1.0", so the id and key are added with "&", giving
        // "...ads?f=json&v=1.0&a=<id>&s=<key>".
        String url = adUrl + "&a=" + getResources().getString(R.string.net_ad_application_id) + "&s=" + getResources().getString(R.string.net_ad_secret_key);
        PublisEnhancedCreateJsonAd$JsonType jsonType = PublisEnhancedCreateJsonAd$JsonType.NORMAL;
        // The service is passed both as owner, for later resource lookups, and as the Context.
        netAdBase = new NetAdBase(this, this, url);
        netAdBase.startThread();
    }
    
    /**
     * Bridges the ad library to the service: it receives the fetch callbacks, routes Handler
     * messages back to the REST client, and decides whether a received info is new enough to
     * notify.
     */
    static class NetAdBase implements Handler.Callback, AdListener {
        final PublisBackgroundNotificationService service;
        private final Context context;
        private final NetAdRestClient restClient;
        private final Handler handler;
        private final int retryCount;
        private final String requestUrl;
        /**
         * Non-null while a fetch thread is active; startThread checks it so only one fetch runs at
         * a time.
         */
        private Thread thread;
        /**
         * Stays null when no readable history exists, so the first info received is always shown.
         */
        private PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd lastInfo;
        
        public NetAdBase(PublisBackgroundNotificationService pubService, Context context, String requestUrl) {
            service = pubService;
            retryCount = 0;
            // A Handler built without a Looper uses the constructing thread's Looper, so
            // handleMessage runs on the thread that called onStart.
            handler = new Handler(this);
            this.requestUrl = requestUrl;
            this.context = context;
            // History is loaded before the client exists, so the duplicate check is ready before
            // any ad can arrive.
            lastInfo = loadHistory();
            AdManager.setRequestUrl(this.requestUrl);
            restClient = new NetAdRestClient(this.context, handler, this, new PublisUpdateNotifEnhancedCreateJsonAd());
        }
        
      //アプリ起動中は以前取得したデータをheapに持っておく、アプリの外にも残して置くことで次回アプリ起動時に前回のデータと同じものを
      //通知しないようにする
        private static PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd loadHistory() {
            // Any failure is logged and yields null: a missing file on first run, a class that
            // does not match, or corrupt data.
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd svinfo = null;
            try {
                fis = new FileInputStream("/data/data/com.talbeza.android.sh_bleach/updatenotif.history");
                ois = new ObjectInputStream(fis);
                svinfo = (PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd)ois.readObject();
            } catch (Exception ex) {
                Log.e("PUBLIS", "PublisBackgroundNotificationService :" + ex.getClass().toString() + " : " + ((ex.getMessage() != null) ? ex.getMessage() : "") );
            } finally {
                // Both streams are closed, and close errors are ignored, so a failed close never
                // hides the loaded value.
                if( ois!= null) {
                    try {
                        ois.close();
                    } catch( IOException e) {
                        
                    }
                }
                if( fis != null ) {
                    try {
                        fis.close();
                    } catch( IOException e) {
                        
                    }
                }
            }
            
            return svinfo;
        } 

        /**
         * Does nothing while a fetch thread is still set; the thread reference is cleared by
         * onAdReceived and onFetchFinished.
         */
        public final void startThread() {
            if (this.thread == null) {
                this.thread = new Thread(this.restClient);
                this.thread.start();
            }
        }
        
        @SuppressWarnings("deprecation")
        @Override
        public final void onAdReceived(Ad ad) {
            // A null ad also fails instanceof and returns here, so svinfo below is never null.
            if (!(ad instanceof PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd)) {
                Log.w("PUBLIS", "PublisBackgroundNotificationService :Ad type is not \"NetAdUpdateNotifJsonInfo\" type");
                return;
            }
            final PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd svinfo = (PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd) ad;
            // A notification is skipped only when line1, line2 and url all match the last one
            // shown. Any difference in one of them shows it again.
            if (this.lastInfo != null && svinfo != null
                    && this.lastInfo.line1.equals(svinfo.line1)
                    && this.lastInfo.line2.equals(svinfo.line2)
                    && this.lastInfo.url.equals(svinfo.url)) {
                Log.w("PUBLIS", "PublisBackgroundNotificationService :Got update info, but same as previous info.");
                return;
            }
            NotificationManagerWrapper manager = new NotificationManagerWrapper(context);
            // The deprecated constructor sets line1 as ticker text, which is why the method
            // suppresses deprecation warnings.
            final Notification notif = new Notification(R.drawable.adnotif, svinfo.line1, System.currentTimeMillis());
            Intent intent = ToMainActivityAndOtherTranslatorActivity.createIntentWithUri(service, "com-access-store://");
            notif.flags = 0x10;
            // Request code 0 with FLAG_IMMUTABLE; tapping the notification opens the intent built
            // just above.
            PendingIntent iwrap = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The custom layout shows line1 as the headline and the app label as the sender.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_promotion_message_layout);
            rv.setTextViewText(R.id.update_notification_headline, svinfo.line1);
            notif.contentView = rv;
            notif.contentIntent = iwrap;
            try {
                // If the package lookup fails, the sender text stays unset, but the notification
                // is still shown.
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                rv.setTextViewText(R.id.update_notification_from, context.getResources().getString(pi.applicationInfo.labelRes));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Exactly ECLAIR_MR1 gets one color set; other versions below GINGERBREAD get the anki
            // header and colors; GINGERBREAD and later keep the layout's defaults. ECLAIR_MR1 is
            // itself below GINGERBREAD, so the order of these checks decides the branch.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
                rv.setInt(R.id.update_notification_from, "setTextColor", service.getResources().getColor(R.color.notification_color));
                rv.setInt(R.id.update_notification_headline, "setTextColor", service.getResources().getColor(R.color.notification_color));
            } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                rv.setInt(R.id.update_notification_header, "setBackgroundResource", R.drawable.icon_notification_anki);
                rv.setInt(R.id.update_notification_from, "setTextColor", service.getResources().getColor(R.color.notification_color_anki));
                rv.setInt(R.id.update_notification_headline, "setTextColor", service.getResources().getColor(R.color.notification_color_anki));
            }
            manager.showNotification(0xff, notif);
            // The in-memory copy is updated before the file write, so duplicates are still caught
            // in this session even if the write fails.
            this.lastInfo = new PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd(new PublisUpdateNotifEnhancedCreateJsonAd(), svinfo);
            FileOutputStream fout = null;
            ObjectOutputStream os = null;
            try {
                // Each new notification overwrites the history file with svinfo, the same path
                // that loadHistory reads.
                fout= new FileOutputStream("/data/data/com.talbeza.android.sh_bleach/updatenotif.history");
                os = new ObjectOutputStream(fout);
                os.writeObject(svinfo);
                os.flush();
            } catch (Exception ex) {
                Log.e("PUBLIS", "PublisBackgroundNotificationService :" + ex.getClass().toString() + " : " + ((ex.getMessage() != null)? ex.getMessage() : "") );
            } finally {
                if( os!= null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        
                    }
                }
                if( fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        
                    }
                }
            }
            // Clearing the thread lets onRefreshRequest() start a new fetch thread through startThread().
            this.thread = null;
        }
        
        @Override
        public final int getRefreshInterval() {
            // A fixed 1800 is handed to the ad library as the refresh interval; its unit is
            // defined by that library.
            return 1800;
        }

        @Override
        public boolean handleMessage(Message message) {
            // Every message is forwarded to the client and reported as handled.
            this.restClient.handleMessage(message);
            return true;
        }

        @Override
        public final void onFetchFinished(Ad ad) {
            // Clearing the thread here, even when no ad arrived, lets the next refresh request
            // start a new fetch.
            this.thread = null;
        }
        
        @Override
        public final boolean onRefreshRequest() {
            // Returns true even when a fetch is already running and startThread does nothing.
            startThread();
            return true;
        }
    }
}
