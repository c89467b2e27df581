/*
 * Hands a ytv URI on to YouTube and closes at once. The video ID is taken from the data, and a
 * watch URL is opened with ACTION_VIEW when it is non-empty. With no data, another scheme, an
 * empty ID or no app to open the URL, nothing is shown.
 */
package com.talbeza.android.sh_bleach;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 紹介動画を表示するアクティビティ。
 * data に "ytv://<YouTubeの動画ID>" を受け取り、その動画を YouTube で開いて終了する。
 */
public class IntroVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        if (data != null && "ytv".equalsIgnoreCase(data.getScheme())) {
            // ytv://<id> : the id is the scheme-specific part after the two slashes.
            String videoId = data.getSchemeSpecificPart().replaceFirst("^//", "");
            if (videoId.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // finish runs on every path, so this activity never stays on screen.
        finish();
    }
}
