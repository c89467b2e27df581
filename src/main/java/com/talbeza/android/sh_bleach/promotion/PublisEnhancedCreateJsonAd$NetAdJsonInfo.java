/*
 * An Ad built from JSON that also carries the parsed action and fills the inherited Ad fields from
 * its constructor arguments. writeObject writes the action after the default fields, and
 * readObject reads it back from the same position, so the two methods must stay in step.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PublisEnhancedCreateJsonAd$NetAdJsonInfo extends Ad {
    // 広告JSONのaction要素に含まれる情報を持つ。
    PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action;

    public PublisEnhancedCreateJsonAd$NetAdJsonInfo(Context context, String postUrl, String strType, String appName, String url, String publisher, String image, PublisEnhancedCreateJsonAd$NetAdJsonInfoAction action) {
        super();
        this.context     = context;
        // The post URL becomes hashSource, and strType is converted here, so it must be a string
        // that AdType.fromString accepts.
        this.hashSource  = postUrl;
        this.adType      = AdType.fromString(strType);
        this.appName     = appName;
        this.url         = url;
        this.publisher   = publisher;
        this.imageUrl    = image;
        this.action      = action;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.action = (PublisEnhancedCreateJsonAd$NetAdJsonInfoAction)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written last; a null action is written as a null reference and read back as null.
        out.writeObject(this.action);
    }

    /**
     * 遷移先となるURLを取得するメソッド
     */
    @Override
    public final String getUrl() {
        return this.url;
    }
}
