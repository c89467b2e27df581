/*
 * Language choices for reading text aloud, with and without a country.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * Textメディアの読み上げを行う言語の選択肢としての列挙値です。
 * 選択した値を元に使用する言語を切り替えます。
 */
public enum ViewerConfig$TextToSpeechLocale {
    ja_JP,
    ja,
    en_US,
    en_GB,
    en
}
