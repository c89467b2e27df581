/*
 * Tracks one book's row in a contents list as a state machine. Each ContentsStatus value has one
 * shared ContentsActionStatus object, which holds the main and sub button labels and the action
 * the caller should run next. Taps and download callbacks go to dispatchEvent. It picks the next
 * state in handleEvent, stores it with applyStatus, and then tells the registered listener.
 * setContentsStatus forces a state directly, and updateStatus re-derives the state from the
 * purchase flag through resolveStatus. Every public method locks this object, and the state
 * objects are reused, so a button change made in one state is still there when the row returns to
 * that state.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * コンテンツ一覧画面における書籍のボタン状態を管理するクラス
 *
 */
public class ContentsListStatus {

    /**
     * 状態遷移を決定する Event
     */
    public enum ActionEventType {
        /**
         * Main-button tap; handleEvent reads it as buy, download or read depending on the current
         * state.
         */
        PUSH_PRICE_BUTTON,
        PUSH_LOOK_INSIDE_BUTTON,
        /**
         * Progress callback of a running download; in queued or waiting states it moves the row
         * into a downloading state with a streaming viewer action.
         */
        RECEIVE_DOWNLOAD_NOTIFICATION,
        /**
         * Error callback; every state that handles it asks resolveStatus where to fall back, based
         * on the purchase flag.
         */
        RECEIVE_DOWNLOAD_ERROR,
        /**
         * Finish callback; moves the row to the matching downloaded state with START_VIEWER.
         */
        RECEIVE_DOWNLOADED,
    }

    /**
     * Chooses the button layout of purchasedDownloadedStatus and
     * contentsProgressiveDownloadingStatus; read in the constructor, in applyLookInsideMode and in
     * the progressive-download error branch.
     */
    private boolean lookInsideMode = false;
    /**
     * Receives the contents ID and the new ContentsStatus from notifyStatusChanged; while null, no
     * notification is sent.
     */
    private MGContentsManager$OnContentsStatusChangedListener statusListener;

    /**
     * Each value is backed by one ContentsActionStatus field built in the constructor; handleEvent
     * and setContentsStatus switch on these values.
     */
    public enum ContentsStatus {
        NOPURCHASED_NODOWNLOADED,
        PURCHASED_AND_NODOWNLOADED,
        PURCHASED_AND_DOWNLOADED,
        CONTENTS_DOWNLOADING,
        CONTENTS_PROGRESSIVE_DOWNLOADING,
        LOOKINSIDE_PROGRESSIVE_DOWNLOADING,
        LOOKINSIDE_DOWNLOADING,
        LOOKINSIDE_DOWNLOADED,
        DOWNLOAD_WAITING,
        DOWNLOAD_NOTIFY_WAITING,
        CONTENTS_DOWNLOAD_QUEUING,
        LOOKINSIDE_DOWNLOAD_QUEUING,
        LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING,
    }

    /**
     * 書籍のボタン状態を取得するためのインターフェース
     *
     */
    interface ContentsListStatusInterface {
        /**
         * The result is unboxed in conditions in resolveStatus and getCurrentStatus, so it must
         * not be null while an interface is set.
         */
        public Boolean isPurchased();
        /**
         * Sent to the listener as the tag that tells which row changed.
         */
        public String getContentsId();
    }

    /**
     * Supplies the purchase flag and the ID; while null, the book counts as not purchased and
     * notifications carry a null tag.
     */
    private ContentsListStatusInterface statusInterface = null;

    /**
     * ボタンの状態を表す enum
     */
    public enum ButtonStatus {
        /** 存在しない */
        NONE,
        /** 購入という単語を含むボタン */
        NORMAL,
        /** ダウンロードという単語を含むボタン */
        DOWNLOAD,
        /** ダウンロード中という単語を含むボタン */
        DOWNLAODING,
        /** 購入済という単語を含むボタン */
        ALREADY_PURCHASED,
        /** 読むという単語を含むボタン */
        READ,
        /** 次回起動時の単語を含むボタン */
        WAITING
    }

    /**
     * DoActionType
     */
    public enum DoActionType {
        /** 処理しない */
        NONE,
        /** ビューア起動(非ストリーミング) */
        START_VIEWER,
        /** ビューア起動(ストリーミング) */
        START_VIEWER_STREAMING,
        /** ダウンロード、通知を行う */
        SELECT_CONTENTS,
    }

    /**
     * ContentsActionStatus クラス
     * コンテンツの状態や遷移後の {@link DoActionType}、ボタンの状態を有するクラス
     *
     */
    static class ContentsActionStatus {
        /**
         * The identity of the state; it never changes, so the outer class can switch on it while
         * buttons and action vary.
         */
        final ContentsStatus contentsStatus;
        /**
         * Main button label; rewritten by the outer setButtonStatus, by applyLookInsideMode and by
         * some event branches, and it stays on this shared object afterwards.
         */
        private ButtonStatus buttonStatus;
        /**
         * Sub button label; NONE when the layout shows a single button.
         */
        private ButtonStatus subButtonStatus;
        /**
         * Action for the caller after the latest transition; starts as NONE and is overwritten
         * each time applyStatus or setContentsStatus enters this state.
         */
        private DoActionType actionType = DoActionType.NONE;

        /**
         * コンストラクタ
         */
        ContentsActionStatus(ContentsStatus contentsStatus, ButtonStatus buttonStatus,
                ButtonStatus subButtonStatus) {
            super();
            this.contentsStatus = contentsStatus;
            this.buttonStatus = buttonStatus;
            this.subButtonStatus = subButtonStatus;
        }

        final synchronized ContentsStatus getContentsStatus() {
            return contentsStatus;
        }
        /**
         * Private, but the outer class still calls it, as Java allows between a class and its
         * nested types.
         */
        private synchronized void setButtonStatus(ButtonStatus buttonStatus) {
            this.buttonStatus = buttonStatus;
        }
        private synchronized void setActionType(DoActionType actionType) {
            this.actionType = actionType;
        }
        final synchronized ButtonStatus getButtonStatus() {
            return buttonStatus;
        }
        final synchronized void setSubButtonStatus(ButtonStatus subButtonStatus) {
            this.subButtonStatus = subButtonStatus;
        }
        final synchronized ButtonStatus getSubButtonStatus() {
            return subButtonStatus;
        }
        final synchronized DoActionType getActionType() {
            return actionType;
        }
    }

    /**
     * One object per state, kept for the life of this instance; transitions only swap the
     * currentStatus reference between these objects and never build new ones.
     */
    private final ContentsActionStatus nonePurchasedStatus;
    private final ContentsActionStatus purchasedNoDownloadedStatus;
    private final ContentsActionStatus purchasedDownloadedStatus;
    private final ContentsActionStatus contentsDownloadingStatus;
    private final ContentsActionStatus lookInsideDownloadingStatus;
    private final ContentsActionStatus lookInsideDownloadedStatus;
    private final ContentsActionStatus downloadWaitingStatus;
    private final ContentsActionStatus downloadNotifyWaitingStatus;
    private final ContentsActionStatus contentsProgressiveDownloadingStatus;
    private final ContentsActionStatus lookInsideProgressiveDownloadingStatus;
    private final ContentsActionStatus contentsDownloadQueuingStatus;
    private final ContentsActionStatus lookInsideDownloadQueuingStatus;
    /**
     * Points at one of the state objects above; replaced by applyStatus, updateStatus and
     * setContentsStatus.
     */
    private ContentsActionStatus currentStatus;
    private final ContentsActionStatus lookInsideDownloadNotifyWaitingStatus;

    /**
     * コンストラクタ
     *
     * @param lookInsideMode 「中身をみる」機能の有無
     */
    ContentsListStatus(boolean lookInsideMode) {
        // Set first because the two layout choices below read it.
        setLookInsideMode(lookInsideMode);

        // Arguments are state, main button, sub button; an unbought book shows two NORMAL buttons.
        nonePurchasedStatus = new ContentsActionStatus(
                ContentsStatus.NOPURCHASED_NODOWNLOADED,
                ButtonStatus.NORMAL,
                ButtonStatus.NORMAL);

        purchasedNoDownloadedStatus = new ContentsActionStatus(
                ContentsStatus.PURCHASED_AND_NODOWNLOADED,
                ButtonStatus.ALREADY_PURCHASED,
                ButtonStatus.NORMAL);

        // With look-inside on, a downloaded book shows ALREADY_PURCHASED on the main button and
        // READ on the sub button. With it off, READ moves to the main button and the sub button is
        // NONE. handleEvent tests the current state's buttons against this ALREADY_PURCHASED plus
        // READ pair.
        if (getLookInsideMode()) {
            purchasedDownloadedStatus = new ContentsActionStatus(
                    ContentsStatus.PURCHASED_AND_DOWNLOADED,
                    ButtonStatus.ALREADY_PURCHASED,
                    ButtonStatus.READ);
        }
        else {
            purchasedDownloadedStatus = new ContentsActionStatus(
                    ContentsStatus.PURCHASED_AND_DOWNLOADED,
                    ButtonStatus.READ,
                    ButtonStatus.NONE);
        }

        contentsDownloadingStatus = new ContentsActionStatus(
                ContentsStatus.CONTENTS_DOWNLOADING,
                ButtonStatus.DOWNLAODING,
                ButtonStatus.NORMAL);

        lookInsideDownloadingStatus = new ContentsActionStatus(
                ContentsStatus.LOOKINSIDE_DOWNLOADING,
                ButtonStatus.NORMAL,
                ButtonStatus.DOWNLAODING);

        lookInsideDownloadedStatus = new ContentsActionStatus(
                ContentsStatus.LOOKINSIDE_DOWNLOADED,
                ButtonStatus.NORMAL,
                ButtonStatus.NORMAL);

        downloadWaitingStatus = new ContentsActionStatus(
                ContentsStatus.DOWNLOAD_WAITING,
                ButtonStatus.DOWNLOAD,
                ButtonStatus.NORMAL);

        downloadNotifyWaitingStatus  = new ContentsActionStatus(
                ContentsStatus.DOWNLOAD_NOTIFY_WAITING,
                ButtonStatus.WAITING,
                ButtonStatus.NORMAL);

        // Follows the same layout rule as purchasedDownloadedStatus; applyLookInsideMode later
        // updates both in the same way.
        if (getLookInsideMode()) {
            contentsProgressiveDownloadingStatus = new ContentsActionStatus(
                    ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING,
                    ButtonStatus.ALREADY_PURCHASED,
                    ButtonStatus.READ);
        }
        else {
            contentsProgressiveDownloadingStatus = new ContentsActionStatus(
                    ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING,
                    ButtonStatus.READ,
                    ButtonStatus.NONE);
        }

        lookInsideProgressiveDownloadingStatus = new ContentsActionStatus(
                ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING,
                ButtonStatus.NORMAL,
                ButtonStatus.NORMAL);

        contentsDownloadQueuingStatus = new ContentsActionStatus(
                ContentsStatus.CONTENTS_DOWNLOAD_QUEUING,
                ButtonStatus.WAITING,
                ButtonStatus.NORMAL);

        lookInsideDownloadQueuingStatus = new ContentsActionStatus(
                ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING,
                ButtonStatus.NORMAL,
                ButtonStatus.WAITING);

        // Initial state, assigned before any method can run; the branches that assign
        // currentStatus always pass one of the constructed objects.
        currentStatus = nonePurchasedStatus;

        lookInsideDownloadNotifyWaitingStatus = new ContentsActionStatus(
                ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING,
                ButtonStatus.NORMAL,
                ButtonStatus.WAITING);
    }

    private synchronized ContentsActionStatus resolveStatus(ContentsActionStatus status)
    {
        // Downloaded states fall back to themselves, and a progressive contents download counts as
        // fully downloaded. Every other state becomes purchased or unpurchased, not downloaded.
        // For example, LOOKINSIDE_DOWNLOAD_QUEUING on an unbought book resolves to
        // nonePurchasedStatus.
        if (status == purchasedDownloadedStatus || status == lookInsideDownloadedStatus) {
            return status;
        }
        else if(status == contentsProgressiveDownloadingStatus) {
            return purchasedDownloadedStatus;
        }

        // 購入済みか否かで状態遷移 ダウンロード完了済み / 未
        if (getStatusInterface() != null && getStatusInterface().isPurchased()) {
            return purchasedNoDownloadedStatus;
        }
        else {
            return nonePurchasedStatus;
        }
    }

    private void applyStatus(ContentsActionStatus newStatus, DoActionType newActionType)
    {
        // Sends no notification; dispatchEvent notifies after handleEvent returns true.
        currentStatus = newStatus;
        // Overwrites the action stored on the shared object, so whatever action that state held
        // before is lost.
        currentStatus.setActionType(newActionType);
    }

    /**
     *
     * @param type {@link ActionEventType} 遷移の切っ掛けとなるイベント種別
     * @param status {@link ContentsActionStatus} 遷移の切っ掛けとなるステータス
     */
    private synchronized boolean handleEvent(ActionEventType type, ContentsActionStatus status) {
        // Switches first on the state and then on the event, picks a target state and action, and
        // commits them with applyStatus. It returns true for a handled pair so dispatchEvent
        // notifies, and false for an ignored pair, which changes nothing. When called from
        // dispatchEvent, status is the current state, so the getButtonStatus and setButtonStatus
        // calls in here act on the same object.
        switch (status.getContentsStatus()) {
        case NOPURCHASED_NODOWNLOADED: { // 未購入・未DL
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type)
            {
            case PUSH_PRICE_BUTTON: // 購入ボタン
                // getButtonStatus reads the current state's buttons, which are NORMAL/NORMAL
                // unless setButtonStatus changed them. Only the ALREADY_PURCHASED plus READ pair
                // starts a progressive download with SELECT_CONTENTS; otherwise the row goes to
                // DOWNLOAD_WAITING with no action.
                if( getButtonStatus() == ButtonStatus.ALREADY_PURCHASED
                        && getSubButtonStatus() == ButtonStatus.READ){
                    newStatus = contentsProgressiveDownloadingStatus;
                    newacType = DoActionType.SELECT_CONTENTS;
                }
                else{
                    newStatus = downloadWaitingStatus;
                }
                break;
            // A look-inside tap always asks the caller to select contents; the button pair only
            // decides which state it lands in.
            case PUSH_LOOK_INSIDE_BUTTON: // 中身ボタン
                if( getButtonStatus() == ButtonStatus.ALREADY_PURCHASED
                        && getSubButtonStatus() == ButtonStatus.READ){
                    newStatus = contentsProgressiveDownloadingStatus;
                    newacType = DoActionType.SELECT_CONTENTS;
                }
                else{
                    newStatus = lookInsideDownloadNotifyWaitingStatus;
                    newacType = DoActionType.SELECT_CONTENTS;
                }
                break;
            // Download callbacks are ignored while nothing has been requested.
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }
        // Same rules as the unbought state; the purchase flag is not consulted here.
        case PURCHASED_AND_NODOWNLOADED: { // 購入済・未DL
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「購入」 ボタンタップ
                if( getButtonStatus() == ButtonStatus.ALREADY_PURCHASED
                        && getSubButtonStatus() == ButtonStatus.READ){
                    newStatus = contentsProgressiveDownloadingStatus;
                    newacType = DoActionType.SELECT_CONTENTS;
                }
                else{
                    newStatus  = downloadWaitingStatus;
                }
                break;
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                if( getButtonStatus() == ButtonStatus.ALREADY_PURCHASED
                        && getSubButtonStatus() == ButtonStatus.READ){
                    newStatus = contentsProgressiveDownloadingStatus;
                    newacType = DoActionType.SELECT_CONTENTS;
                }
                else{
                    newStatus = lookInsideDownloadNotifyWaitingStatus;
                    newacType = DoActionType.SELECT_CONTENTS;
                }
                break;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }
        case CONTENTS_DOWNLOADING: { // 購入済・DL中
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            // Taps keep the row downloading but set SELECT_CONTENTS, and the listener is told
            // again.
            case PUSH_PRICE_BUTTON: // 「読む」 ボタンタップ
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                newStatus = contentsDownloadingStatus;
                newacType = DoActionType.SELECT_CONTENTS;
                break;
            // Only the stored action changes, and the method returns before applyStatus, so
            // currentStatus stays the same object. The listener is still notified because true is
            // returned.
            case RECEIVE_DOWNLOAD_NOTIFICATION: // ダウンロード中onProgress通知受信
                newStatus = contentsDownloadingStatus;
                newStatus.setActionType(DoActionType.START_VIEWER_STREAMING);
                return true;
            case RECEIVE_DOWNLOAD_ERROR: // ダウンロードエラーonError通知受信
                // The fallback keeps the action that state object last stored. For example, it is
                // SELECT_CONTENTS if setContentsStatus last entered PURCHASED_AND_NODOWNLOADED,
                // and NONE for a never-used nonePurchasedStatus.
                newStatus = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            case RECEIVE_DOWNLOADED: // ダウンロード完了onFinish通知受信
                // The download is complete, so the viewer can open without streaming.
                newStatus = purchasedDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }
        case LOOKINSIDE_DOWNLOADING: { // 「中身」 ダウンロード中
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「購入」 ボタンタップ
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                // Either tap re-selects contents while the look-inside download keeps running.
                newacType = DoActionType.SELECT_CONTENTS;
                newStatus = lookInsideDownloadingStatus;
                break;
            case RECEIVE_DOWNLOAD_NOTIFICATION:
                // As with the contents download, progress only changes the action type.
                newStatus = lookInsideDownloadingStatus;
                newStatus.setActionType(DoActionType.START_VIEWER_STREAMING);
                return true;
            case RECEIVE_DOWNLOAD_ERROR: // 「中身」ダウンロードエラー
                newStatus = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            case RECEIVE_DOWNLOADED: // 「中身」ダウンロード完了
                newStatus = lookInsideDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            default:
                return false;
            }
            applyStatus(newStatus, newacType);
            return true;
        }
        case LOOKINSIDE_DOWNLOADED: { // 「中身」ダウンロード済み
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「購入」 ボタンタップ
                // After a finished look-inside, a buy tap moves to DOWNLOAD_WAITING with no
                // action; the look-inside tap and all callbacks are ignored.
                newStatus =  downloadWaitingStatus;
                break;
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                return false;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }
        case DOWNLOAD_WAITING: { // DL待ち合わせ
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            // After an unbought or purchased row came here with no action, a second main-button
            // tap hands SELECT_CONTENTS to the caller. The row then waits for the first callback.
            case PUSH_PRICE_BUTTON: // 「ダウンロード」 ボタンタップ
                newStatus = downloadNotifyWaitingStatus;
                newacType = DoActionType.SELECT_CONTENTS;
                break;
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                newStatus = lookInsideDownloadNotifyWaitingStatus;
                newacType = DoActionType.SELECT_CONTENTS;
                break;
            case RECEIVE_DOWNLOAD_ERROR: // ダウンロードエラーonError通知受信
                newStatus  = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }
        case DOWNLOAD_NOTIFY_WAITING: { // DL通知待ち合わせ
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            // The first progress callback moves to CONTENTS_DOWNLOADING and lets the caller open
            // the viewer in streaming mode.
            case RECEIVE_DOWNLOAD_NOTIFICATION:
                newStatus = contentsDownloadingStatus;
                newacType = DoActionType.START_VIEWER_STREAMING;
                break;
            case RECEIVE_DOWNLOAD_ERROR: // ダウンロードエラーonError通知受信
                newStatus = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            case RECEIVE_DOWNLOADED: // ダウンロード完了onFinish通知受信
                newStatus = purchasedDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }

        case CONTENTS_PROGRESSIVE_DOWNLOADING: { // ボタン「読む」(状態取得中)
            // A switch on a null enum throws NullPointerException, so a null type returns false
            // here first.
            if (type == null) return false;
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「読む」 ボタンタップ
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                // Taps keep this state and re-select contents.
                newStatus = contentsProgressiveDownloadingStatus;
                newacType = DoActionType.SELECT_CONTENTS;
                break;
            case RECEIVE_DOWNLOADED: // ダウンロード完了onFinish通知受信
                newStatus = purchasedDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            case RECEIVE_DOWNLOAD_ERROR: // ダウンロードエラーonError通知受信
                // For this state, resolveStatus returns purchasedDownloadedStatus, so an error
                // still ends in the downloaded state with START_VIEWER. That object's buttons are
                // then rewritten to the layout of the current flag. With look-inside off, for
                // example, the main button becomes READ and the sub button is left as it was.
                newStatus  = resolveStatus(status);
                newacType = DoActionType.START_VIEWER;
                if (getLookInsideMode()) {
                    newStatus.setButtonStatus(ButtonStatus.ALREADY_PURCHASED);
                    newStatus.setSubButtonStatus(ButtonStatus.READ);
                }
                else {
                    newStatus.setButtonStatus(ButtonStatus.READ);
                }
                break;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }

        case LOOKINSIDE_PROGRESSIVE_DOWNLOADING: { // ボタン「中身」(状態取得中)
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「購入」 ボタンタップ
                // 1回目はダウンロード確認状態にし、確認状態でのタップで選択処理を行う
                if (status.getButtonStatus() != ButtonStatus.DOWNLOAD) {
                    setButtonStatus(ButtonStatus.DOWNLOAD);
                    status.setActionType(DoActionType.NONE);
                }
                else {
                    status.setActionType(DoActionType.SELECT_CONTENTS);
                    setButtonStatus(ButtonStatus.WAITING);
                }

                return true;

            case RECEIVE_DOWNLOADED: // ダウンロード完了onFinish通知受信

                // 「ダウンロードしてください」というダイアログ表示中にダウンロード完了した場合
                if(status.getButtonStatus() == ButtonStatus.DOWNLOAD) {
                    newStatus  = downloadWaitingStatus;
                }
                else{
                    newStatus =  lookInsideDownloadedStatus;
                    newacType = DoActionType.START_VIEWER;
                }
                break;
            case RECEIVE_DOWNLOAD_ERROR: // ダウンロードエラーonError通知受信
                newStatus  = resolveStatus(status);
                // The action is START_VIEWER_STREAMING whichever state resolveStatus picks.
                newacType = DoActionType.START_VIEWER_STREAMING;

                // 「次回起動時」 というダイアログタップ、
                // 「ダウンロードしてください」 ダイアログ表示中の場合、
                // 状態取得中の状態にする
                if(status.getButtonStatus() == ButtonStatus.WAITING
                        || status.getButtonStatus() == ButtonStatus.DOWNLOAD){
                    // This runs before applyStatus, so it resets this look-inside object's button,
                    // not the new state's, and the next entry begins again at the first
                    // confirmation tap.
                    setButtonStatus(ButtonStatus.NORMAL);
                }

                break;
            default:
                return false;
            }
            applyStatus(newStatus, newacType);
            return true;
        }

        case CONTENTS_DOWNLOAD_QUEUING: { // 「購入」ボタン押下後キュー登録中
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「読む」 ボタンタップ
                // A main tap while queued moves the row to downloading with SELECT_CONTENTS; the
                // look-inside tap is ignored.
                newStatus = contentsDownloadingStatus;
                newacType = DoActionType.SELECT_CONTENTS;
                break;
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                return false;
            case RECEIVE_DOWNLOAD_NOTIFICATION: // ダウンロード中onProgress通知受信
                newStatus = contentsDownloadingStatus;
                newacType = DoActionType.START_VIEWER_STREAMING;
                break;
            case RECEIVE_DOWNLOAD_ERROR: // ダウンロードエラーonError通知受信
                newStatus = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            case RECEIVE_DOWNLOADED: // ダウンロード完了onFinish通知受信
                newStatus = purchasedDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            default:
                return false;
            }

            applyStatus(newStatus, newacType);
            return true;
        }

        case LOOKINSIDE_DOWNLOAD_QUEUING: { // 「中身」 キュー登録中
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            // Mirror of the contents queue: here only the look-inside tap is accepted.
            case PUSH_LOOK_INSIDE_BUTTON: // 「中身」 ボタンタップ
                newacType = DoActionType.SELECT_CONTENTS;
                newStatus = lookInsideDownloadingStatus;
                break;
            case PUSH_PRICE_BUTTON: // 「購入」 ボタンタップ
                return false;
            case RECEIVE_DOWNLOAD_NOTIFICATION:
                newStatus = lookInsideDownloadingStatus;
                newacType = DoActionType.START_VIEWER_STREAMING;
                break;
            case RECEIVE_DOWNLOAD_ERROR: // 「中身」ダウンロードエラー
                newStatus = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            case RECEIVE_DOWNLOADED: // 「中身」ダウンロード完了
                newStatus = lookInsideDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            default:
                return false;
            }
            applyStatus(newStatus, newacType);
            return true;
        }

        case LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING: { // 「中身」 ダウンロード通知待ち
            ContentsActionStatus newStatus;
            DoActionType newacType = DoActionType.NONE;

            switch (type) {
            case PUSH_PRICE_BUTTON: // 「購入」 ボタンタップ
                // A buy tap stays in this state and re-selects contents.
                newStatus = lookInsideDownloadNotifyWaitingStatus;
                newacType = DoActionType.SELECT_CONTENTS;
                break;
            case RECEIVE_DOWNLOAD_NOTIFICATION:
                newStatus = lookInsideDownloadingStatus;
                newacType = DoActionType.START_VIEWER_STREAMING;
                break;
            case RECEIVE_DOWNLOAD_ERROR: // 「中身」ダウンロードエラー
                newStatus = resolveStatus(status);
                newacType = newStatus.getActionType();
                break;
            case RECEIVE_DOWNLOADED: // 「中身」ダウンロード完了
                newStatus = lookInsideDownloadedStatus;
                newacType = DoActionType.START_VIEWER;
                break;
            default:
                return false;
            }
            applyStatus(newStatus, newacType);
            return true;
        }

        // Reached by PURCHASED_AND_DOWNLOADED, the one state without its own case, so every event
        // is ignored there.
        default: { // 未実装
            return false;
        }
        } // switch
    } // handleEvent

    private synchronized void setLookInsideMode(boolean lookInsideMode) {
        this.lookInsideMode = lookInsideMode;
    }

    private synchronized ContentsActionStatus getCurrentStatus() {
        // When currentStatus is null, the state is derived from the purchase flag the same way
        // resolveStatus does for non-downloaded states.
        if (currentStatus != null) {
            return currentStatus;
        }
        else if (getStatusInterface() != null && getStatusInterface().isPurchased()) {
            return purchasedNoDownloadedStatus;
        }
        else {
            return nonePurchasedStatus;
        }
    }

    private synchronized void notifyStatusChanged() {
        // The tag stays null without an interface, and the listener still receives the call.
        String tag = null;

        if (getStatusInterface() != null) {
            tag = getStatusInterface().getContentsId();
        }

        if (statusListener != null) {
            // The state is read after handleEvent or setContentsStatus has committed it, so the
            // listener sees the new state.
            statusListener.onStatusChanged(tag, getCurrentStatus().getContentsStatus());
        }
    }

    private synchronized boolean getLookInsideMode() {
        return lookInsideMode;
    }

    private synchronized ContentsListStatusInterface getStatusInterface() {
        return statusInterface;
    }

    /**
     * ステータスの状態を更新する
     * 内部変数の ContentsActionStatus を更新し
     * 表示しているコンテンツの種類が変化した場合には Listener に通知する
     */
    public final synchronized void updateStatus() {

        // This local shadows the field: it keeps the state from before resolution, while
        // this.currentStatus receives the resolved one.
        ContentsActionStatus currentStatus = getCurrentStatus();
        // For example, CONTENTS_DOWNLOADING on a purchased book yields
        // purchasedNoDownloadedStatus, and CONTENTS_PROGRESSIVE_DOWNLOADING yields
        // purchasedDownloadedStatus.
        ContentsActionStatus newStatus  = resolveStatus(currentStatus);

        if (newStatus != null) {
            this.currentStatus = newStatus;
        }

        // Clears a pending DOWNLOAD or WAITING confirmation on the old look-inside object, so a
        // later entry starts at NORMAL.
        if( currentStatus.getContentsStatus() == ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING ){
            if(currentStatus.getButtonStatus() == ButtonStatus.WAITING
                    || currentStatus.getButtonStatus() == ButtonStatus.DOWNLOAD ){
                currentStatus.setButtonStatus(ButtonStatus.NORMAL);
            }
        }

        // Notifies only when the identity changed, for example DOWNLOAD_WAITING to
        // PURCHASED_AND_NODOWNLOADED, and not when a downloaded state resolves to itself.
        if (currentStatus.contentsStatus != newStatus.contentsStatus) {
            notifyStatusChanged();
        }

    }

    /**
     * 処理を実行し、新しい状態に遷移する
     *
     * @param type {@link ActionEventType}
     */
    public final synchronized void dispatchEvent(ActionEventType type) {
        // The listener is called for every handled event, including those that keep the same state
        // object.
        if (handleEvent(type, getCurrentStatus())) {
            notifyStatusChanged();
        }
    }

    /**
     * 現在の Button のステータスを更新する
     *
     * @param status {@link ButtonStatus}
     */
    public final synchronized void setButtonStatus(ButtonStatus status) {
        // Changes the shared object of the current state, so the label is still there after
        // leaving and re-entering that state.
        getCurrentStatus().setButtonStatus(status);
    }

    /**
     * {@link ContentsListStatusInterface} を設定
     *
     * @param statusData
     */
    public final synchronized void setStatusInterface(
            ContentsListStatusInterface statusData) {
        // Sends no notification; later calls to resolveStatus, getCurrentStatus and
        // notifyStatusChanged use the new interface.
        statusInterface = statusData;
    }

    /**
     * ContentsStatus を根拠に指定されたステータスに変更する
     *
     * @param contentsStatus
     */
    public final synchronized void setContentsStatus(ContentsStatus contentsStatus) {

        boolean hasChanged = false;
        // Each case switches only when the target differs from the current object, then stores
        // that state's fixed action. Re-setting the current state keeps its action and sends
        // nothing. Button labels are never touched here.
        switch (contentsStatus) {

        case NOPURCHASED_NODOWNLOADED:{
            if (nonePurchasedStatus != currentStatus) {
                currentStatus = nonePurchasedStatus;
                // An unbought row has nothing to run, so its action is NONE.
                nonePurchasedStatus.setActionType(DoActionType.NONE);
                hasChanged = true;
            }
            break;
        }

        case PURCHASED_AND_NODOWNLOADED:{
            if (purchasedNoDownloadedStatus != currentStatus) {
                currentStatus = purchasedNoDownloadedStatus;
                // A purchased, not-downloaded row gets SELECT_CONTENTS, so the caller can start
                // the download.
                purchasedNoDownloadedStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        case PURCHASED_AND_DOWNLOADED: {
            if (purchasedDownloadedStatus != currentStatus) {
                currentStatus = purchasedDownloadedStatus;
                purchasedDownloadedStatus.setActionType(DoActionType.START_VIEWER);
                hasChanged = true;
            }
            break;
        }

        case CONTENTS_DOWNLOADING: {
            if (contentsDownloadingStatus != currentStatus) {
                currentStatus = contentsDownloadingStatus;
                // Downloading states entered this way start the viewer in streaming mode, as the
                // progress callbacks do.
                contentsDownloadingStatus.setActionType(DoActionType.START_VIEWER_STREAMING);
                hasChanged = true;
            }
            break;
        }

        case LOOKINSIDE_DOWNLOADING:{
            if (lookInsideDownloadingStatus != currentStatus) {
                currentStatus = lookInsideDownloadingStatus;
                lookInsideDownloadingStatus.setActionType(DoActionType.START_VIEWER_STREAMING);
                hasChanged = true;
            }
            break;
        }

        case LOOKINSIDE_DOWNLOADED:{
            if (lookInsideDownloadedStatus != currentStatus) {
                currentStatus = lookInsideDownloadedStatus;
                lookInsideDownloadedStatus.setActionType(DoActionType.START_VIEWER);
                hasChanged = true;
            }
            break;
        }

        case DOWNLOAD_WAITING:{
            if (downloadWaitingStatus != currentStatus) {
                currentStatus = downloadWaitingStatus;
                // DOWNLOAD_WAITING gets NONE, matching the entries from handleEvent, so the next
                // main tap is what selects contents.
                downloadWaitingStatus.setActionType(DoActionType.NONE);
                hasChanged = true;
            }
            break;
        }

        case DOWNLOAD_NOTIFY_WAITING:{
            if (downloadNotifyWaitingStatus != currentStatus) {
                currentStatus = downloadNotifyWaitingStatus;
                downloadNotifyWaitingStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        case CONTENTS_PROGRESSIVE_DOWNLOADING:{
            // 状態取得中
            if(contentsProgressiveDownloadingStatus != currentStatus) {
                currentStatus = contentsProgressiveDownloadingStatus;
                // Forced progressive and queued states all carry SELECT_CONTENTS.
                contentsProgressiveDownloadingStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        case LOOKINSIDE_PROGRESSIVE_DOWNLOADING: {
            // 状態取得中
            if(lookInsideProgressiveDownloadingStatus != currentStatus){
                currentStatus = lookInsideProgressiveDownloadingStatus;
                lookInsideProgressiveDownloadingStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        case CONTENTS_DOWNLOAD_QUEUING:{
            // キュー登録中
            if(contentsDownloadQueuingStatus != currentStatus){
                currentStatus = contentsDownloadQueuingStatus;
                contentsDownloadQueuingStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        case LOOKINSIDE_DOWNLOAD_QUEUING:{
            // キュー登録中
            if(lookInsideDownloadQueuingStatus != currentStatus){
                currentStatus = lookInsideDownloadQueuingStatus;
                lookInsideDownloadQueuingStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        case LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING:{
            // 「中身」 ダウンロード通知待ち
            if(lookInsideDownloadNotifyWaitingStatus != currentStatus){
                currentStatus = lookInsideDownloadNotifyWaitingStatus;
                lookInsideDownloadNotifyWaitingStatus.setActionType(DoActionType.SELECT_CONTENTS);
                hasChanged = true;
            }
            break;
        }

        } //switch

        // Reports the new state once, after the switch.
        if (hasChanged) {
            notifyStatusChanged();
        }
    }

    /**
     * OnContentsStatusChangedListener をセットする
     *
     * @param listener
     */
    public final synchronized void setStatusListener(
            MGContentsManager$OnContentsStatusChangedListener listener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.statusListener = listener;
    }

    /**
     * 中身機能を考慮した ステータスをセットする
     *
     * @param lookInsideMode
     */
    public final synchronized void applyLookInsideMode(boolean lookInsideMode) {
        // Only the two readable states are laid out again, by the same rule as the constructor.
        // The current state is kept and the listener is not told.
        setLookInsideMode(lookInsideMode);

        if (getLookInsideMode()) {
            purchasedDownloadedStatus.setSubButtonStatus(ButtonStatus.READ);
            purchasedDownloadedStatus
                    .setButtonStatus(ButtonStatus.ALREADY_PURCHASED);
            contentsProgressiveDownloadingStatus.setSubButtonStatus(ButtonStatus.READ);
            contentsProgressiveDownloadingStatus
                    .setButtonStatus(ButtonStatus.ALREADY_PURCHASED);
        } else {
            purchasedDownloadedStatus.setSubButtonStatus(ButtonStatus.NONE);
            purchasedDownloadedStatus.setButtonStatus(ButtonStatus.READ);
            contentsProgressiveDownloadingStatus.setSubButtonStatus(ButtonStatus.NONE);
            contentsProgressiveDownloadingStatus.setButtonStatus(ButtonStatus.READ);
        }
    }

    /**
     * 処理タイプ取得
     *
     * @return {@link DoActionType}
     */
    public final synchronized DoActionType getActionType() {
        // Callers read this after dispatchEvent or setContentsStatus to learn what to run for the
        // current state.
        return getCurrentStatus().getActionType();
    }

    /**
     * 状態取得
     *
     * @return {@link ContentsStatus}
     */
    public final synchronized ContentsStatus getContentsStatus() {
        return getCurrentStatus().getContentsStatus();
    }

    /**
     * ボタン状態取得
     *
     * @return {@link ButtonStatus}
     */
    public final synchronized ButtonStatus getButtonStatus() {
        return getCurrentStatus().getButtonStatus();
    }

    /**
     * サブボタン状態取得
     *
     * @return {@link ButtonStatus}
     */
    public final synchronized ButtonStatus getSubButtonStatus() {
        return getCurrentStatus().getSubButtonStatus();
    }

    /**
     * 中身機能用のステータスをリセットする
     *
     */
    public final synchronized void resetLookInside() {
        // Re-arms the look-inside progressive object's action whatever state is current, while the
        // NORMAL button below goes to the current state's object.
        lookInsideProgressiveDownloadingStatus.setActionType(DoActionType.SELECT_CONTENTS);
        setButtonStatus(ButtonStatus.NORMAL);
    }
}
