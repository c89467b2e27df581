/*
 * Ties an IMGDownloadManager implementation to a Binder. The constructor registers the object
 * under DESCRIPTOR, and asInterface looks that registration up and returns the same object with no
 * proxy. A binder from another process, or one registered under another descriptor, gives null.
 */
package com.talbeza.android.sh_bleach;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * IMGDownloadManager のバインダ実装の基底. サービスはアプリと同じプロセスで動くため、
 * asInterface はローカルのインタフェースを返す.
 */
public abstract class IMGDownloadManager$Stub extends Binder implements IMGDownloadManager {
    static final String DESCRIPTOR = "com.talbeza.android.sh_bleach.IMGDownloadManager";

    public IMGDownloadManager$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** binder が同じプロセスの IMGDownloadManager でなければ null */
    public static IMGDownloadManager asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof IMGDownloadManager ? (IMGDownloadManager) iin : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
