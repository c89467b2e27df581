/*
 * Checks whether any item's text-to-speech tag groups differ between the current list and the
 * pending list. It records the answer by appending exactly one Boolean to differences, which must
 * be assigned before operate runs.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;
import java.util.Map;

class MGPurchaseContentsManager$16$3 implements OnlineContentsItemCache$CacheOperator {
    ArrayList differences;

    @Override
    public final void operate(Map<String, MGOnlineContentsListItem> currentList, Map<String, MGOnlineContentsListItem> pendingList) {
        for (MGOnlineContentsListItem item : currentList.values()) {
            MGOnlineContentsListItem newItem = pendingList.get(item.getContentsId());
            // Items missing from the pending list are not compared.
            if(newItem != null) {
                MGOnlineContentsListItem.TagGroupInfo[] tagInfo1 = item.getTagGroupInfos(SLIM_CONFIG$TagGroupType.TEXTTOSPEECH);
                MGOnlineContentsListItem.TagGroupInfo[] tagInfo2 = newItem.getTagGroupInfos(SLIM_CONFIG$TagGroupType.TEXTTOSPEECH);
                // Two null arrays count as equal. One null, different lengths, or a current name
                // absent from the new item counts as a difference and stops the scan with true.
                if(tagInfo1 != null || tagInfo2 != null) {
                    if(tagInfo1 == null || tagInfo2 == null) {
                        this.differences.add(Boolean.valueOf(true));
                        return;
                    }

                    if(tagInfo1.length != tagInfo2.length) {
                        this.differences.add(Boolean.valueOf(true));
                        return;
                    }

                    for (MGOnlineContentsListItem.TagGroupInfo info : tagInfo1) {
                        if(!newItem.hasTagGroupInfo(SLIM_CONFIG$TagGroupType.TEXTTOSPEECH, info.name)) {
                            this.differences.add(Boolean.valueOf(true));
                            return;
                        }
                    }
                }
            }
        }

        // Reached only when no compared pair differed.
        this.differences.add(Boolean.valueOf(false));
    }
}
