package nativestubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native of {@code com.talbeza.android.sh_bleach.common.MGContentsManager} (licence decryption,
 * in the native library libmgv, which can't be had). Licences here are stored unencrypted: the "decryption" hands
 * back the licence bytes that a test or a try put in place, as they are. Without a licence there is nothing.
 */
@Implements(className = "com.talbeza.android.sh_bleach.common.MGContentsManager")
public class ShadowMGContentsManager {

    /** A copy of the stored licence; null when there is none. */
    @Implementation
    protected static byte[] nativeDecryptLicense(byte[] data, byte[] key) {
        return data == null ? null : data.clone();
    }
}
