/*
 * An empty public class that holds no state and defines no behaviour.
 */
package com.talbeza.android.sh_bleach.youtube;

public class YouTubePlayerConfig {
}
