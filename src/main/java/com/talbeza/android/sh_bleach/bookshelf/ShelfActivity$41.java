/*
 * Lookup tables that turn enum ordinals into small case numbers for switches over sync results,
 * sync states, batch-download conditions and progress types. Each array is sized to its enum's
 * value count and filled in the static initializer, which runs before any table is first read;
 * ShelfActivity$31 indexes the ConditionType table with type.ordinal(). A slot never assigned
 * stays 0, which matches no numbered case and falls to default.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

class ShelfActivity$41 {
    static final int[] $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$Result = new int[SyncNotifyData$Result.values().length];
    static final int[] $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$State;
    static final int[] $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$BookshelfBatchDownload$ConditionType;
    static final int[] $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$ShelfActivity$ProgressType;

    static {
        // Each assignment sits in its own try, so a constant missing at run time throws a
        // NoSuchFieldError that is swallowed, leaving only that slot at 0 while the rest still
        // fill.
        try {
            // Results get 1 to 5 in the order listed; any result constant not listed keeps 0.
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$Result[SyncNotifyData$Result.RESULT_NG_ALREDY_STATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$Result[SyncNotifyData$Result.RESULT_NG_BADCONDITION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$Result[SyncNotifyData$Result.RESULT_OK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$Result[SyncNotifyData$Result.RESULT_OK_NOUPDATE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$Result[SyncNotifyData$Result.RESULT_NG_WITH_NETWORK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The State table is created only after the Result entries and holds 1 for SYNC_START and
        // 2 for SYNC_END.
        $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$State = new int[SyncNotifyData$State.values().length];

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$State[SyncNotifyData$State.SYNC_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$sync$SyncNotifyData$State[SyncNotifyData$State.SYNC_END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$BookshelfBatchDownload$ConditionType = new int[BookshelfBatchDownload$ConditionType.values().length];

        try {
            // CONDITION_OK is 1, the shortage 2 and the fatal shortage 3, the three cases that
            // ShelfActivity$31 sends to access$700.
            $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$BookshelfBatchDownload$ConditionType[BookshelfBatchDownload$ConditionType.CONDITION_OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$BookshelfBatchDownload$ConditionType[BookshelfBatchDownload$ConditionType.CONDITION_NG_DISK_SPACE_SHORTAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$BookshelfBatchDownload$ConditionType[BookshelfBatchDownload$ConditionType.CONDITION_FATAL_NG_DISK_SPACE_TOO_SHORTAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        // Progress types: CONTENT_UPDATA maps to 1, GENERATE_LIST to 2 and SYNC to 3.
        $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$ShelfActivity$ProgressType = new int[ShelfActivity$ProgressType.values().length];

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$ShelfActivity$ProgressType[ShelfActivity$ProgressType.CONTENT_UPDATA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$ShelfActivity$ProgressType[ShelfActivity$ProgressType.GENERATE_LIST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$talbeza$android$sh_bleach$bookshelf$ShelfActivity$ProgressType[ShelfActivity$ProgressType.SYNC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

    }
}
