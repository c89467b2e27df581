/*
 * Common root of screen settings; StoreConfig switches on getScreenType to choose which concrete
 * setting class to cast to.
 */
package com.talbeza.android.sh_bleach.store;

interface StoreConfig$StoreActivityViewSettingBase {
    StoreConfig$StoreScreenType getScreenType();
}
