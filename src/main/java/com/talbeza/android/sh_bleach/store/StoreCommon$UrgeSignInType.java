/*
 * Selects which sign-in prompt dialog the handler queues and shows.
 */
package com.talbeza.android.sh_bleach.store;

/**
 * サインイン促し(未ログイン)対象のパターン種別です.
 */
enum StoreCommon$UrgeSignInType {
    BULK_BUYING,
    SUBSCRIPTION
}
