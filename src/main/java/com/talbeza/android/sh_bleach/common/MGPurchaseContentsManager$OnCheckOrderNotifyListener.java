/*
 * Callback with a single method that receives a result code, the kind of check and a list of sub
 * contents, and returns a boolean.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

public interface MGPurchaseContentsManager$OnCheckOrderNotifyListener {
    boolean onCheckOrder(int resultCode, MGPurchaseContentsManager$OnCheckOrderNotifyListener$CheckOrderType checkOrderType, List<MGTaskManager$ConnectionNotifyListener$SubContent> subContents);
}
