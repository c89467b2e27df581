/*
 * A standard-type ad for update notifications that stores the
 * PublisUpdateNotifEnhancedCreateJsonAd that created it as owner and fills the inherited Ad
 * fields.
 */
package com.talbeza.android.sh_bleach.promotion;

import android.content.Context;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd extends Ad implements Serializable {
    /**
     * Not transient, so default serialization also writes the owning factory, which is itself
     * Serializable.
     */
    final PublisUpdateNotifEnhancedCreateJsonAd owner;

    public PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd(PublisUpdateNotifEnhancedCreateJsonAd enhancedCreateJsonAd, Context context, String postURL, String url, String applicationName, String line1, String line2) {
        super();
        this.owner = enhancedCreateJsonAd;
        this.context = context;
        this.hashSource = postURL;
        this.line1 = line1;
        this.line2 = line2;
        this.url = url;
        this.appName = applicationName;
        // Set to STANDARD because the factory builds this class only for STANDARD ads.
        this.adType = AdType.STANDARD;
    };

    public PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd(PublisUpdateNotifEnhancedCreateJsonAd enhancedCreateJsonAd, PublisUpdateNotifEnhancedCreateJsonAd$UpdateNotifInfoAd infoAd) {
        // Copies an ad under a new owner. url comes from getUrl(), so an override of that method
        // decides the copied value; imageUrl and publisher are not copied.
        this(enhancedCreateJsonAd, infoAd.context, infoAd.hashSource, infoAd.getUrl(), infoAd.appName, infoAd.line1, infoAd.line2);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
