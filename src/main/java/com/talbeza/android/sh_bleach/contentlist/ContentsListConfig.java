/*
 * Static table that defines the contents list as five parallel arrays, where index i gives row i
 * its title string, description string, icon, URL and tap action. The activity walks the arrays by
 * the length of titleIds, and the browser and URL actions read urls at the same index. Every array
 * must therefore keep the same length and order, and adding a row means adding an entry to each
 * one.
 */
package com.talbeza.android.sh_bleach.contentlist;

import com.talbeza.android.sh_bleach.R;

class ContentsListConfig {

    // 表示するタイトルのresourceId
    static final int[] titleIds = new int[]{
        R.string.news_list,
        R.string.product_list_comic,
        R.string.wall_papers,
        R.string.product_list_novelty_title,
        R.string.link_title_1,
        R.string.link_title_2,
        R.string.link_title_3,
        R.string.link_title_4,
    };

    // 表示する説明文のresourceId
    static final int[] descriptionIds = new int[]{
        R.string.news_list_description,
        R.string.product_list_comic_description,
        R.string.wall_papers_description,
        R.string.product_list_novelty_description,
        R.string.link_description_1,
        R.string.link_description_2,
        R.string.link_description_3,
        R.string.link_description_4,
    };

    // 表示するアイコンのresourceId
    static final int[] iconIds = new int[]{
        R.drawable.contents_list_icon_news,
        R.drawable.contents_list_icon_comic,
        R.drawable.contents_list_icon_wallpaper,
        R.drawable.contents_list_icon_novelty,
        R.drawable.contents_list_icon_news,
        R.drawable.contents_list_icon_link,
        R.drawable.contents_list_icon_link,
        R.drawable.contents_list_icon_link_4,
    };

    /**
     * Only rows whose action reads a URL need an entry here; the first four rows use actions that
     * ignore urls, so they hold null. For example, tapping row 5 runs the browser action, which
     * opens urls[5].
     */
    static final String[] urls = new String[] {
        null,   // ニュースを表示する
        null,   // 本を表示する
        null,   // 壁紙を表示する
        null,   // Noveltyを表示する
        "http://www.weekly-magazine.example/xmedia/bleach/story/",
        "http://www.weekly-magazine.example/xmedia/bleach/bleachcom/",
        "http://www.weekly-magazine.example/j/",
        "http://mobile-portal.example/"
    };

    /**
     * Each action is one stateless instance created when the class loads, and several rows may
     * share it.
     */
    private static final ContentsListConfig$ContentsListActionListener listenerNovel = new ContentsListConfig$1();

    private static final ContentsListConfig$ContentsListActionListener listenerComic = new ContentsListConfig$2();

    private static final ContentsListConfig$ContentsListActionListener listenerNovelty = new ContentsListConfig$3();

    private static final ContentsListConfig$ContentsListActionListener listenerWallpaper = new ContentsListConfig$4();

    private static final ContentsListConfig$ContentsListActionListener listenerGame = new ContentsListConfig$5();

    private static final ContentsListConfig$ContentsListActionListener listenerBrowser = new ContentsListConfig$6();

    private static final ContentsListConfig$ContentsListActionListener listenerUrl = new ContentsListConfig$7();

    private static final ContentsListConfig$ContentsListActionListener listenerNews = new ContentsListConfig$8();

    private static final ContentsListConfig$ContentsListActionListener listenerPv = new ContentsListConfig$9();

    private static final ContentsListConfig$ContentsListActionListener listenerWallpaperActivity = new ContentsListConfig$10();

    /**
     * Row actions in order: row 0 opens the news list, rows 1 to 3 switch the product tab to
     * comic, wallpaper and novelty, rows 4 to 6 use the browser starter, and row 7 hands its URL
     * to the system viewer.
     */
    static final ContentsListConfig$ContentsListActionListener[] listeners = new ContentsListConfig$ContentsListActionListener[]{
        listenerNews,
        listenerComic,
        listenerWallpaper,
        listenerNovelty,
        listenerBrowser,
        listenerBrowser,
        listenerBrowser,
        listenerUrl,
    };
}
