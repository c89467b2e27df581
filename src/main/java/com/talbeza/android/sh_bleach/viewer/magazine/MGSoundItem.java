/*
 * Settings for one sound: source URI, remaining plays, looping flag and fade bounds.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class MGSoundItem {
    String uri;
    int loopCount = 1;
    int fadeFrom = 0;
    int fadeTo = 0;
    boolean looping = false;
}
