/*
 * Declares the two tab actions, selecting a tab by index and showing the tab bar, that
 * ExternalMainAccessInterface relays.
 */
package com.talbeza.android.sh_bleach.main;

interface ExternalMainAccessInterface$ExternalTabControlInterface {
    abstract void selectTab(final int index);
    abstract void showTabBar();
}
