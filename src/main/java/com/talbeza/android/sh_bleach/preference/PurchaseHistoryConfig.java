package com.talbeza.android.sh_bleach.preference;

// ** 購入履歴の設定 **
public final class PurchaseHistoryConfig {
}
