/*
 * Builds ads from local JSON and runs an ad's click action. createAdFromFile opens the file at the
 * path and hands the stream to createAdFromStream. createAdFromStream reads every line, parses the
 * text with Ad.createFromJson, and closes the stream whether or not parsing succeeds.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;
import android.net.Uri;

import com.talbeza.netad.Ad;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class PBNetAdUtil {
    public static Ad createAdFromFile(Context context, String path, PublisEnhancedCreateJsonAd$JsonType type) {
        // Only the path part of the URI is opened, so both a file URI and a plain path work. A
        // missing file gives null.
        Uri uri = Uri.parse(path);
        try {
            FileInputStream fis = new FileInputStream(uri.getPath());
            return createAdFromStream(context, path, fis, type);
        } catch (IOException e) {
            return null;
        }
    }

    public static Ad createAdFromStream(Context context, String path, InputStream ins, PublisEnhancedCreateJsonAd$JsonType type) {
        InputStreamReader insr = null;
        BufferedReader reader = null;
        Ad ad = null;
        try {
            insr = new InputStreamReader(ins);
            reader = new BufferedReader(insr);
            // available() only sizes the initial buffer; the loop reads until the end of the
            // stream.
            StringBuilder sb = new StringBuilder(ins.available());
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Line breaks are dropped when the lines are joined, which JSON tolerates as
                // whitespace.
                sb.append(line);
            }
            ad = Ad.createFromJson(context, path, sb.toString(), new PublisEnhancedCreateJsonAd(type));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the streams beneath it. The extra close calls cover
            // the case where a wrapper was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (insr != null) {
                try {
                    insr.close();
                } catch (IOException e) {
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        return ad;
    }

    public static void handleAdClick(Context context, Ad ad) {
        // The cast requires a NetAdJsonInfo ad.
        PublisEnhancedCreateJsonAd$NetAdJsonInfo adInfo = (PublisEnhancedCreateJsonAd$NetAdJsonInfo) ad;
        PublisEnhancedCreateJsonAd$NetAdActionFactory.executeAction(context, adInfo.action);
    }
}
