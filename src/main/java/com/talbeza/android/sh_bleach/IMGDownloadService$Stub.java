/*
 * Ties an IMGDownloadService implementation to a Binder. The constructor registers the object
 * under DESCRIPTOR, and asInterface looks that registration up and returns the same object with no
 * proxy. A binder from another process, or one registered under another descriptor, gives null.
 */
package com.talbeza.android.sh_bleach;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * IMGDownloadService のバインダ実装の基底. サービスはアプリと同じプロセスで動くため、
 * asInterface はローカルのインタフェースを返す.
 */
public abstract class IMGDownloadService$Stub extends Binder implements IMGDownloadService {
    static final String DESCRIPTOR = "com.talbeza.android.sh_bleach.IMGDownloadService";

    public IMGDownloadService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** binder が同じプロセスの IMGDownloadService でなければ null */
    public static IMGDownloadService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof IMGDownloadService ? (IMGDownloadService) iin : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
