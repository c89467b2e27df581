/*
 * Supplies the ordering used for product keys in the product list. Each key is looked up through
 * MGPurchaseContentsManager, and keys are ranked by the item's kana title and then by its title.
 * getPlaceholderKey reports that there is no placeholder key.
 */
package com.talbeza.android.sh_bleach.productlist;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import java.util.Comparator;

public class ProductListConfig {
    // Items without contents info sort last; otherwise by sort name, then by alternate name.
    private static final Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // The result stays 0 when both lookups return null, so two unknown keys compare as
            // equal.
            int result = 0;
            MGOnlineContentsListItem lItem = MGPurchaseContentsManager.getOnlineItem(lhs);
            MGOnlineContentsListItem rItem = MGPurchaseContentsManager.getOnlineItem(rhs);
            if (lItem == null || rItem == null) {
                if (lItem != null) {
                    result = -1;
                } else if (rItem != null) {
                    result = 1;
                }
            } else {
                String lln = lItem.getTitleKana();
                String rln = rItem.getTitleKana();
                boolean notNullLn = lln != null && rln != null;
                if (notNullLn) {
                    result = lln.compareTo(rln);
                } else if (lln != null || rln != null) {
                    // A missing kana title sorts after a present one. For example, lln "a" and rln
                    // null give -1, and the reverse gives 1.
                    result = lln != null ? -1 : 1;
                }
                // Titles only break ties. If both titles are null, the result stays 0.
                if (result == 0) {
                    String lName = lItem.getTitle();
                    String rName = rItem.getTitle();
                    boolean notNullAltName = lName != null || rName != null;
                    if (notNullAltName) {
                        // As with the kana titles, a null title sorts after a non-null one.
                        if (lName == null) {
                            result = 1;
                        } else if (rName == null) {
                            result = -1;
                        } else {
                            result = lName.compareTo(rName);
                        }
                    }
                }
            }
            return result;
        }
    };

    static final Comparator<String> getComparator() {
        return comparator;
    }

    static final String getPlaceholderKey() {
        // This always returns null.
        return null;
    }
}
