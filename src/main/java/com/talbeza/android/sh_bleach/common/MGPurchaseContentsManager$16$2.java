/*
 * Handles the server's reply to a user-dependency request. For status 0 it parses the body into
 * entries keyed by contents ID and adds inferred entries for dependencies already in the online
 * cache. It then writes purchase and subscription changes to the database, applies the entries to
 * the list, and refreshes changed items when notifyUi is set. The outcome becomes a result value;
 * with notifyUi set it also schedules or resets the next sync and posts a UI notice. The result
 * listener is always called last, with the error code.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.common.util.UserContentsJsonTools;
import com.talbeza.android.sh_bleach.common.util.UserContentsJsonTools$UserContentsDependedListParser;
import com.talbeza.android.sh_bleach.common.util.UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$2 implements MGTaskManager$GetUserDependedDataConnectionListener {
    final MGPurchaseContentsManager$16 owner;
    /**
     * When this is false, there is no UI refresh, no sync scheduling and no UI notice; only the
     * result listener is called.
     */
    final boolean notifyUi;
    final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener resultListener;

    MGPurchaseContentsManager$16$2(MGPurchaseContentsManager$16 owner, boolean notifyUi,
                                   MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener resultListener) {
      this.owner = owner;
      this.notifyUi = notifyUi;
      this.resultListener = resultListener;
    }

    // サーバーから依存関係情報が届いた時の処理。
    @Override
    public final void onUserDataResult(int statusCode, byte[] body, String errorCode) {
        boolean success = false;
        MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result;
        switch(statusCode) {
            case 0: {
                Map pendingList = new HashMap();
                try {
                    UserContentsJsonTools$UserContentsDependedListParser parser =
                            UserContentsJsonTools.parseUserContents(body);

                    while(parser.hasNext()) {
                        UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem list = parser.next();
                        // Only enabled entries with at least one dependency are kept, and a later
                        // entry with the same ID replaces an earlier one.
                        if(list != null && list.enabled && !list.dependencies.isEmpty()) {
                            pendingList.put(list.contentsId, list);
                        }
                    }
                    parser.state = 0;
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_NETWORK;
                    break;
                } catch (JsonIOException ex) {
                    ex.printStackTrace();
                    result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_NETWORK;
                    break;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_NETWORK;
                    break;
                }

                // IDs are copied to a list first because the loop adds to pendingList, and adding
                // while iterating its key set would throw ConcurrentModificationException.
                // Inferred entries are not visited, so only one level of dependencies is added.
                List ids = new ArrayList();
                ids.addAll(pendingList.keySet());

                for (String id : (List<String>) ids) {
                    UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem item =
                            (UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem)pendingList.get(id);
                    // Entries without a purchase date add no inferred dependencies.
                    if(item != null && item.purchaseDate != null) {
                        for (String dependId : item.dependencies) {
                            if(!pendingList.containsKey(dependId)) {
                                MGOnlineContentsListItem itemData = MGContentsManager.getOnlineItem(dependId);
                                if(itemData != null) {
                                    // The inferred entry takes its names and shelf data from the
                                    // cached item. It takes the purchase date, enabled flag and
                                    // revision from the entry that depends on it, records that
                                    // entry's ID as parent and has an empty dependency list.
                                    UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem
                                            inferred = new UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem(
                                            dependId, item.title, itemData.getSubName(), itemData.getExtra(),
                                            itemData.getShelfCode(), item.purchaseDate, item.enabled,
                                            new ArrayList<>(0), id, item.revision, null, null, false);
                                    pendingList.put(dependId, inferred);
                                }
                            }
                        }
                    }
                }

                Map updates = new HashMap();
                // The database step fills updates only when notifyUi is set.
                int updateCount = MGPurchaseContentsManager.runOnContentsList(
                        new MGPurchaseContentsManager$16$2$1(this, pendingList, updates));
                Map addedItems = new HashMap();
                int addCount = MGPurchaseContentsManager$16.applyUserDependedItems(this.owner, pendingList,
                        this.notifyUi, addedItems);
                if(this.notifyUi) {
                    MGPurchaseContentsManager$16$2$3 updateRunner = null;
                    if(updateCount > 0 || addCount > 0) {
                        Map changedItems = new HashMap();
                        changedItems.putAll(updates);
                        // Added items are put after updates, so an ID present in both keeps the
                        // added item.
                        changedItems.putAll(addedItems);
                        updateRunner = new MGPurchaseContentsManager$16$2$3(this, changedItems);
                    }

                    if(updateRunner != null) {
                        MGPurchaseContentsManager.runOnContentsList(updateRunner);
                    }
                }

                // Example: 2 updated and 1 added give RESULT_OK; 0 and 0 give RESULT_OK_NOUPDATE
                // with error code 200; a negative count with nothing added reaches the
                // database-error branch.
                if(updateCount > 0 || addCount > 0) {
                    result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK;
                    success = true;
                } else if(updateCount == 0 && addCount == 0) {
                    result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK_NOUPDATE;
                    errorCode = "200";
                    success = true;
                } else {
                    result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_DATABASE;
                }
                break;
            }
            // Status 3 counts as success with nothing to update and keeps the incoming error code.
            case 3:
                success = true;
                result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_OK_NOUPDATE;
                break;
            // Any other status is treated as a network error.
            default:
                result = MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result.RESULT_NG_WITH_NETWORK;
                success = false;
        }

        if(this.notifyUi) {
            if(success) {
                this.owner.manager.scheduleSyncTask();
            } else {
                MGPurchaseContentsManager.resetUserDependedSync();
            }

            this.owner.manager.mainHandler.post(new MGPurchaseContentsManager$16$2$4(this, result, statusCode));
        }

        // A fresh response object carries only the error code to the listener, which is called
        // whether or not notifyUi is set.
        MGConnectionManager$MGResponse dummyResponse = new MGConnectionManager$MGResponse();
        dummyResponse.errorCode = errorCode;
        this.resultListener.onSyncResult(result, dummyResponse);
    }
}
