/*
 * Holds one tab-control object in a static field and forwards select-tab and show-tab-bar calls to
 * it. Callers register it with setTabControl; until then, or after null is set, both calls are
 * silently ignored.
 */
package com.talbeza.android.sh_bleach.main;

/**
 * タブ操作インターフェースを静的に保持し、タブ操作の呼び出しを中継するクラス
 */
public class ExternalMainAccessInterface {

    private static ExternalMainAccessInterface$ExternalTabControlInterface tabControl = null;

    public static void setTabControl(final ExternalMainAccessInterface$ExternalTabControlInterface tabControl_){
        // A later call replaces the earlier control, so only the last registered one receives
        // calls.
        tabControl = tabControl_;
    }

    public static void selectTab(final int index){
        if(tabControl != null){
            tabControl.selectTab(index);
        }
    }

    public static void showTabBar(){
        if(tabControl != null){
            tabControl.showTabBar();
        }
    }
}
