/*
 * Callback carrying a database update result and the list of content ids that came with that
 * update.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

interface MGPurchaseContentsManager$DbUpdatedListener
{
    void onDbUpdated(MGContentsManager$UpdateDbResult result, ArrayList<String> contentsIds);
}
