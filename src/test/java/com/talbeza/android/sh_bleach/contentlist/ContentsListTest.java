/*
 * Opens the home screen, switches to the contents tab and taps the news row. It then waits until
 * both feed titles appear, and checks that they are shown in the news list activity.
 */
package com.talbeza.android.sh_bleach.contentlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import nativestubs.NativeStubRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import com.talbeza.android.sh_bleach.news.NewsPvListActivity;
import com.talbeza.android.sh_bleach.start.Launcher;

/**
 * The contents tab's お知らせ row opens the news list, which shows the article items of the stub server's RSS feed
 * (stubs/server-data/articles/feed.rss, titles without their "[article] " type mark).
 */
@RunWith(NativeStubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentsListTest {
    @Test
    public void newsRowShowsTheStubFeed() throws Exception {
        Launcher launcher = new Launcher();
        Activity home = launcher.startAgreed();

        launcher.tap(home.findViewById(0x7f0b00e9));
        launcher.pass(1);
        launcher.tap(launcher.find(home.getString(0x7f0601dd)));
        View first = null;
        View second = null;
        // The feed can take some time to show. Each try waits one pass and looks for both titles,
        // stopping early once both are found. After 20 tries a missing title fails the asserts
        // below.
        for (int tries = 0; tries < 20 && (first == null || second == null); tries++) {
            launcher.pass(1);
            first = launcher.find("ストアを開きました");
            second = launcher.find("見本コミック 第3巻を配信しました");
        }
        assertNotNull("the feed's first article", first);
        assertNotNull("the feed's second article", second);
        // The title's view belongs to NewsPvListActivity, so the feed is shown in the news list
        // and not on an earlier screen.
        assertEquals(NewsPvListActivity.class, first.getContext().getClass());
    }
}
