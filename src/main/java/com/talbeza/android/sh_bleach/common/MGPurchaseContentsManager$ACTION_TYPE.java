package com.talbeza.android.sh_bleach.common;

/** Actions applied to an item once its running download has been cancelled. */
enum MGPurchaseContentsManager$ACTION_TYPE {
    SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING,
    DELETE_NON_PURCHASED_CONTENTS,
    REFUND,
}
