package com.talbeza.android.sh_bleach.twitter;

/**
 * アプリ種別を管理する為の enum
 */
public enum TwitterConfig$AppType
{
    /** Twitterアプリ */
    TWITTER,
    /** Facebookアプリ */
    FACEBOOK,
    /** LINEアプリ */
    LINE,
    /** メーラー */
    MAILER,
    /** 該当アプリなし */
    NONE;


    @Override
    public final String toString ()
    {
        // Returns the declared name, for example "TWITTER", so valueOf(toString()) returns the
        // same constant.
        return this.name ();
    }
}
