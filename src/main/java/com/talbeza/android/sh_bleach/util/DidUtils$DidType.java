package com.talbeza.android.sh_bleach.util;

/**
 * デバイス識別子(DID)の生成に使用するID種別
 *
 */
public enum DidUtils$DidType {
    /**
     * 端末ID(取得できなければシリアル番号)をそのまま使用する
     */
    DID_BASE_UDID,
    /**
     * 代替DID生成。可能ならMacAddress、無理ならSerialNumberから生成する
     */
    DID_BASE_MACADD_PASS_FILTER,
    /**
     * 代替DID生成。UDIDからSHA-256で生成する
     */
    DID_BASE_UDID_PASS_FILTER,
    /**
     * 現状は何も生成せず、空文字列となる
     */
    DID_BASE_ANDROIDID_PASS_FILTER,
    /**
     * ExtendDidGeneratorを生成するのみで、空文字列となる
     */
    DID_EXTEND;
}
