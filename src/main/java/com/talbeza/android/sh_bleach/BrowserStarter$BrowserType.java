package com.talbeza.android.sh_bleach;

/**
 * BrowserStarter で起動するブラウザの種類。
 */
public enum BrowserStarter$BrowserType {
    /** アプリ内ブラウザ(DefaultWebActivity)。タイトルバーとフッターを持つ。 */
    DEFAULT,
    /** タイトルバーとフッターを持たないブラウザ(MGBrowserActivity)。 */
    WITHOUT_HEADER_FOOTER,
}
