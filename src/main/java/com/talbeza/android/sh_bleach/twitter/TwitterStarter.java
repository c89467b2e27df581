/*
 * Opens the in-app tweet screen through an explicit intent, with an optional message extra.
 */
package com.talbeza.android.sh_bleach.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

public class TwitterStarter
{

    /**
     * Twitterでツイート ツールを起動します。<br>
     *
     * @param context コンテキスト
     * @return 起動できた場合 true
     */
    public static boolean startTwitter (Context context)
    {
        return startTwitterWithMessage(context, null);
    }


    /**
     * Twitterでツイート ツールを起動します。<br>
     * 
     * @param context コンテキスト
     * @param messageText ツイートするメッセージ（null 可）
     * @return 起動できた場合 true
     */
    public static boolean startTwitterWithMessage (Context context, String messageText)
    {
        boolean result = false;
        Intent intent = new Intent ();
        intent.setClass(context, TwitterInDeviceActivity.class);
        // With a null message no extra is added, so the activity receives no message key.
        if (messageText != null)
        {
            intent.putExtra("message", messageText);
        }

        // Returns true only if startActivity returns normally. OutOfMemoryError,
        // NullPointerException and Resources.NotFoundException are printed and give false, while
        // any other exception propagates.
        try
        {
            context.startActivity (intent);
            result = true;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace ();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace ();
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace ();
        }

        return result;
    }
}
