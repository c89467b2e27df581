/*
 * Passes the message extra to the first installed app of the TWITTER type, or otherwise to the web
 * tweet page, then closes in the same onCreate. It sets no content view of its own.
 */
package com.talbeza.android.sh_bleach.twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

/**
 * 端末内のTwitterアプリでツイートする画面。<br>
 * TwitterConfig.appListの順に端末にインストールされているアプリを探し、extra "message" の文を
 * ACTION_SENDで渡す。該当アプリがなければブラウザでツイート画面を開く。どちらの場合もすぐに終了する。
 */
public class TwitterInDeviceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra("message");
        // A missing extra becomes an empty string, so an intent is still built and sent.
        if (message == null) {
            message = "";
        }

        // Only TWITTER entries of TwitterConfig.appList are checked, and the first installed one
        // wins.
        String packageName = findInstalledApp(TwitterConfig$AppType.TWITTER);
        try {
            if (packageName != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Limits the send to that one package, so the text goes to that app.
                intent.setPackage(packageName);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // If no activity handles the intent, the error is only printed and the activity still
            // finishes.
            e.printStackTrace();
        }
        // Reached on every path, including a failed start.
        finish();
    }

    /**
     * 指定種別のアプリのうち端末にインストールされている最初のもののパッケージ名。なければnull
     */
    private String findInstalledApp(TwitterConfig$AppType type) {
        PackageManager pm = getPackageManager();
        for (Pair<TwitterConfig$AppType, String> app : TwitterConfig.appList) {
            if (app.first != type) {
                continue;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the return means it is present.
                pm.getPackageInfo(app.second, 0);
                return app.second;
            } catch (PackageManager.NameNotFoundException e) {
                // 次の候補を探す
            }
        }
        // Reached when no listed TWITTER entry is installed, or none is listed.
        return null;
    }
}
