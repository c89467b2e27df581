/*
 * Builds a device identifier string for a given DidUtils$DidType. getDid uses SLIM_CONFIG.didType,
 * and getExtendDid uses SLIM_CONFIG.fallbackDidType. The telephony device id and the Wi-Fi MAC
 * address each fall back to Build.SERIAL. The filtered variants hash the chosen source through
 * MDUtils and append a fixed suffix. When neither a device id nor a serial is usable, appendSerial
 * throws IllegalStateException, which propagates out of getDid.
 */
package com.talbeza.android.sh_bleach.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talbeza.android.sh_bleach.common.SLIM_CONFIG;
import com.talbeza.android.util.MDUtils;

import java.security.NoSuchAlgorithmException;

/**
 * デバイス識別子(DID)を生成するためのユーティリティクラス
 *
 */
public class DidUtils {

    /**
     * DIDを生成して取得する
     *
     * @param context Context
     * @return DID
     */
    public static String getDid(Context context) {
        return DidUtils.generateDid(context, SLIM_CONFIG.didType);
    }

    /**
     * 指定したDIDタイプに応じて、DIDを生成する
     *
     * @param context Context
     * @param didType DIDの種類
     * @return DID
     *
     * @throws IllegalStateException 生成元のIDが取得できなかった場合
     */
    private static String generateDid(Context context, DidUtils$DidType didType) {
        // Stays empty for DID_BASE_ANDROIDID_PASS_FILTER and DID_EXTEND, and for the hashed types
        // when hashing fails, so an empty string is a possible result.
        final StringBuilder sb = new StringBuilder();
        switch (didType) {
        case DID_BASE_UDID:
            appendTelephonyId(context, sb);
            break;
        case DID_BASE_UDID_PASS_FILTER:
            // A separate builder holds the raw id so only its hash reaches the result.
            final StringBuilder stringBuilder = new StringBuilder();
            appendTelephonyId(context, stringBuilder);
            appendHashedId(stringBuilder.toString(), sb);
            break;
        case DID_BASE_MACADD_PASS_FILTER:
            final StringBuilder stringBuilder2 = new StringBuilder();
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final String macAddress = wifiInfo.getMacAddress();
            if (macAddress != null) {
                stringBuilder2.append(macAddress);
            } else {
                // MACアドレスが取得できない場合はシリアル番号を使う
                appendSerial(stringBuilder2);
            }
            // The raw MAC address or serial is never returned itself, only its hash.
            appendHashedId(stringBuilder2.toString(), sb);
            break;
        case DID_BASE_ANDROIDID_PASS_FILTER:
            break;
        case DID_EXTEND:
            final ExtendDidGenerator generator = new ExtendDidGenerator();
            break;
        default:
            throw new IllegalStateException("Unknown DID_TYPE");
        }
        return sb.toString();
    }

    /**
     * 端末ID(TelephonyManager#getDeviceId())を出力する。取得できない場合はシリアル番号を出力する。
     * @param context Context
     * @param builder 出力先
     * @throws IllegalStateException 端末IDもシリアル番号も取得できなかったときに発生
     */
    private static void appendTelephonyId(final Context context, final StringBuilder builder) {
        String deviceIdStr = null;
        try {
            final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An id is accepted only if it is non-null, non-empty and not "unknown" in any letter
            // case. A rejected value leaves deviceIdStr null, which leads to the serial fallback
            // below.
            if(telManager.getDeviceId() != null && !telManager.getDeviceId().equalsIgnoreCase("unknown") && telManager.getDeviceId().length() != 0){
                deviceIdStr = telManager.getDeviceId();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceIdStr == null) { // if failed to get above, try to get serial number
            appendSerial(builder);
        } else {
            builder.append(deviceIdStr);
        }
    }

    /**
     * 指定したIDをSHA256でハッシュ化して出力する
     *
     * @param id ハッシュ化対象
     * @param builder 出力先
     */
    private static void appendHashedId(final String id, final StringBuilder builder) {
        final byte[] hashed;
        try {
            // getBytes uses the platform default charset. A null digest or a missing algorithm
            // leaves the builder unchanged.
            hashed = MDUtils.digest(id.getBytes(), "SHA256");
            if (hashed == null) {
                return;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }
        // The result is the upper-cased hex form of the digest followed by the constant suffix.
        builder.append(MDUtils.toHexString(hashed).toUpperCase());
        builder.append("ACSPUBECO");
    }

    /**
     * システムのシリアル(Build.SERIAL)を取得して、成功したら指定のbuilderに出力する
     *
     * @param builder 出力先Builder
     * @throws IllegalStateException シリアルの取得に失敗した
     */
    private static void appendSerial(StringBuilder builder) {
        // Null, empty or "unknown" in any case is rejected; the exception is not caught in this
        // class and reaches getDid's caller.
        if(Build.SERIAL == null || Build.SERIAL.length() == 0 || Build.SERIAL.equalsIgnoreCase("unknown") ){
            throw new IllegalStateException("serial isn't available");
        }
        builder.append(Build.SERIAL);
    }


    /**
     * SLIM_CONFIG.fallbackDidType を使用して 代替IDである fallbackDID を取得する
     *
     * @return 対応するフォールバックDIDが無い場合、null
     */
    public static String getExtendDid(Context context) {
        // A null fallback type means there is no extended id. Otherwise the same generator runs,
        // so it can throw the same IllegalStateException.
        if(SLIM_CONFIG.fallbackDidType== null){
            return null;
        }else{
            return DidUtils.generateDid(context, SLIM_CONFIG.fallbackDidType);
        }
    }
}
