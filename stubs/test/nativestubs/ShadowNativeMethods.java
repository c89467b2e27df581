package nativestubs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the natives of {@code com.talbeza.android.sh_bleach.common.NativeMethods}, in the native library
 * libmgv, which can't be had: the standard algorithms their names give. Base64 decoding (as the store sends it,
 * line breaks allowed), the SHA-1 digest, and RC4.
 */
@Implements(className = "com.talbeza.android.sh_bleach.common.NativeMethods")
public class ShadowNativeMethods {

    /** Base64-decoded bytes; null when the data is not Base64. */
    @Implementation
    protected static byte[] nativeBase64Decode(byte[] param) {
        try {
            return Base64.getMimeDecoder().decode(param);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The SHA-1 digest (20 bytes) of param. */
    @Implementation
    protected static byte[] nativeSHA1Sign(byte[] param) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(param);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RC4 with the given key (the same operation encrypts and decrypts). */
    @Implementation
    protected static byte[] nativeRC4Decrypt(byte[] byteContent, byte[] key) {
        return rc4(byteContent, key);
    }

    static byte[] rc4(byte[] in, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int k = 0, i = 0, j = 0; k < in.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (in[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
