/*
 * Kinds of content a store launch can open; parseLaunchType returns NONE when no name matches.
 */
package com.talbeza.android.sh_bleach.store;

public enum StoreConfig$LaunchType {
    NONE,
    NOVEL,
    COMIC,
    NOVELTY,
    WALLPAPER
}
