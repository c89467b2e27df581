/*
 * Wraps a native viewer library that is loaded from a fixed path in a static initializer and
 * exposes its decryption, pane-image, scaling, page and view-mode calls. acquireNative and
 * releaseNative keep a reference count, so the library is initialized on the first acquire and
 * finalized when the count drops back to zero. Each decrypt helper brackets its native call with
 * that pair in try/finally and returns false or null on null input or OutOfMemoryError. Most
 * wrappers are synchronized on the class and so run one at a time together with acquire and
 * release. The scaling and page accessors are not synchronized, and many native methods are public
 * and can be called directly.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * ビューワ、ライブラリをネイティブとして使用する MGV への初期化系のAPI を提供する
 */
public class MGNativeManager {

    static {
        // System.load requires an absolute path; if the file cannot be loaded, class
        // initialization fails with an UnsatisfiedLinkError and no member of this class is usable.
        System.load("/data/data/com.talbeza.android.sh_bleach/lib/libmgv.so");
    }
    /**
     * 現在、ネイティブライブラリを使用している User の数。再入不可能なライブラリなので必須
     */
    private static int snInitializedMGV = 0;

    /**
     * ビューワ等のネイティブ化されたライブラリを使用する前に必ず呼び出す。<br>
     * アプリ内で同 MGV に依存する機能はすべてこれ以前に同期すること<br>
     * 再入呼び出しを許可しないライブラリなので、非同期などで再入が起こり得る場合は注意すること。
     */
    public static synchronized void acquireNative() {
        // Example: the first acquire moves the count from 0 to 1 and initializes the library; a
        // second acquire only moves it to 2.
        ++snInitializedMGV;
        if (snInitializedMGV<=1) {
            nativeMGVInitialize();
            // Each fresh initialization starts with raw-contents mode turned off.
            nativeSetRawContents(false);
        }
    }

    /**
     * ビューワ等のネイティブ化されたライブラリを使用後に必ず呼び出すこと。<br>
     * 再入呼び出しを許可しないライブラリなので、非同期などで再入が起こり得る場合は注意すること
     */
    public static synchronized void releaseNative() {
        --snInitializedMGV;
        // Example: a release at count 1 reaches 0 and finalizes. An unmatched release at 0 reaches
        // -1 and is clamped back to 0 without finalizing a second time.
        if (snInitializedMGV<=0) {
            if (snInitializedMGV<0) {
                snInitializedMGV = 0; // 負数の状態がおかしいので、0に戻す
            } else {
                nativeMGVFinalize();
            }
        }
    }
    
    /**
     * WidePane の更新を通知する
     */
    public static synchronized int notifyWidePaneUpdate(int aIndex) {
        // No acquire or release happens here or in the pane setters below, so the library must
        // already be initialized by an earlier acquireNative.
        return nativeNotifyUpdateWidePane(aIndex);
    }

    /**
     * ビューワ・ライブラリ共通のデコード方式でコンテンツを開く
     * @param instruction コンテンツの暗号化に使った instruction
     * @param key コンテンツの復号に使用する key
     * @param id コンテンツの ID
     * @param type コンテンツの Type
     * @return 復号に成功した場合 true、メモリ不足の場合は false
     */
    public static synchronized boolean decryptContentData(byte[] instruction, byte[] key, String id, String type){
        boolean ret = false;
        try {
            // This method already holds the class lock, so the nested synchronized acquireNative
            // re-enters it without blocking. Because acquire sits inside try, releaseNative in
            // finally balances it on every path.
            MGNativeManager.acquireNative();
            ret = MGNativeManager.nativeDecryptContentData(instruction, key, id, type);
        } catch(java.lang.OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            MGNativeManager.releaseNative();
        }
        return ret;
    }
    
    /**
     * データを復号する
     * @param original 復号する元データ
     * @return 復号したデータ
     */
    public static synchronized byte[] decryptContentBytes(byte[] original){
        byte[] byteData = null;
        // Null input returns null without touching the native library or the reference count.
        if (original == null) {
            return byteData;
        }
        try {
            MGNativeManager.acquireNative();
            byteData = MGNativeManager.nativeDecryptContentData(original);
        } catch(java.lang.OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            MGNativeManager.releaseNative();
        }
        return byteData;
    }
    
    /**
     * 外部保存のキーと初期ベクタからコンテンツデータを復号する
     * @param original 暗号化データ
     * @param key 外部保存されているキー
     * @param iv 外部保存されている初期ベクタ
     * @return 復号したデータ
     */
    public static synchronized byte[] decryptContentWithKey(byte[] original, byte[] key, byte[] iv) {
        byte[] byteData = null;
        // Both original and key must be non-null, otherwise null is returned at once; iv is passed
        // to the native call as is, even when null.
        if (original != null && key != null) {
            try {
                MGNativeManager.acquireNative();
                byteData = MGNativeManager.nativeDecryptContentData(original, key, iv);
            } catch(java.lang.OutOfMemoryError error) {
                error.printStackTrace();
            } finally {
                MGNativeManager.releaseNative();
            }
        }
        return byteData;
    }
    
    /**
     * 外部保存のキーと初期ベクタからAES暗号化されたコンテンツデータを復号する
     * @param original 復号するデータ
     * @param key 外部保持のキー
     * @param iv 外部保持の初期ベクタ
     * @return 復号されたデータ
     */
    public static synchronized byte[] decryptAESContent(byte[] original, byte[] key, byte[] iv) {
        byte[] byteData = null;
        
        // Same null rule and acquire/release bracketing as decryptContentWithKey, but the AES
        // variant of the native call is used.
        if (original != null && key != null) {
            try {
                acquireNative();
                byteData = nativeDecryptAESContentData(original, key, iv);
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                releaseNative();
            }
        }
        
        return byteData;
    }
    
    /**
     * 復号して取得した slide pane 画像データを設定する
     * @param imageData 画像データ
     * @param size データサイズ
     * @return ネイティブ処理の結果
     */
    public static synchronized int setSlidePaneEncrypted(byte[] imageData, int size){
        return MGNativeManager.nativeSetSlidePaneEncrypted(imageData, size);
    }
    
    /**
     * 復号して取得した wide pane 画像データを設定する
     * @param imageData 画像データ
     * @param size データサイズ
     * @return ネイティブ処理の結果
     */
    public static synchronized int setWidePaneEncrypted(byte[] imageData, int size){
        return MGNativeManager.nativeSetWidePaneEncrypted( imageData, size);
    }
    
    /**
     * 復号して取得した wide pane 画像の倍率を変更時に呼び出す。
     * @param imageScale wide pane 画像の倍率
     */
    public static void setWidePaneScaling(int imageScale){
        // Not synchronized, unlike the pane setters, so it can run at the same time as a
        // synchronized wrapper on another thread.
        MGNativeManager.nativeSetWidePaneScaling( imageScale );
    }
    
    /**
     * WidePane を写像する領域の拡大率を取得する
     * @return 拡大率
     */
    public static int getWidePaneScale(){
        return MGNativeManager.nativeGetWidePaneScale();
    }
    
    /**
     * 復号して取得した common pane 画像データを設定する
     * @param imageData 画像データ
     * @param size データサイズ
     * @return ネイティブ処理の結果
     */
    public static synchronized int setCommonPaneEncrypted(byte[] imageData , int size){
        return MGNativeManager.nativeSetCommonPaneEncrypted( imageData , size);
    }
    
    /**
     * common pane 画像データを設定する
     * @param aBytes 画像データ
     * @param size データサイズ
     * @return ネイティブ処理の結果
     */
    public static synchronized int setCommonPane(byte[] aBytes, int size){
        return MGNativeManager.nativeSetCommonPane(aBytes, size);
    }
    
    /**
     * 復号して取得した simple pane 画像データを設定する
     * @param imageData 画像データ
     * @param size データサイズ
     * @return ネイティブ処理の結果
     */
    public static synchronized int setSimplePaneEncrypted(byte[] imageData, int size){
        return MGNativeManager.nativeSetSimplePaneEncrypted( imageData, size);
    }
    
    /**
     * wide pane 画像データを設定する
     * @param aBytes 画像データ
     * @param size データサイズ
     * @return ネイティブ処理の結果
     */
    public static synchronized int setWidePane(byte[] aBytes, int size){
        return nativeSetWidePane(aBytes, size);
    }
    
    /**
     * View の表示モードを設定する
     * @param nativeViewMode 文書の見開き表示形式
     * @return 変更ができたら true / 変更できなければ false
     */
    public static synchronized boolean setViewMode(int nativeViewMode){
        // The native call reports success as 0; any other value maps to false.
        int result = nativeSetViewMode(nativeViewMode);
        return (result==0);
    }
    
    /**
     * nWidePaneスケーリング開始
     * @param aScale スケーリング倍率
     */
    public static void startWidePaneScaling(int aScale) 
    {
        nativeStartWidePaneScaling(aScale);
    }
    
    /**
     * nWidePaneの最小スケーリング倍率取得
     * @return 最小倍率
     */
    public static int getWidePaneMinScale(){
        return nativeGetWidePaneMinScale();
    }
    
    /**
     * nWidePaneスケーリング終了
     * @param aScale スケーリング倍率
     */
    public static void finishWidePaneScaling(int aScale) 
    {
        nativeFinishWidePaneScaling(aScale);
    }

    /**
     * The page accessors are not synchronized and do not acquire the library.
     */
    public static int getCurrentPage() {
        return MGNativeManager.nativeGetCurrentPage();
    }

    public static void setCurrentPage(int page) {
        MGNativeManager.nativeSetCurrentPage(page);
    }

    /**
     * Public native methods such as this one bypass both the class lock and the reference
     * counting.
     */
    public static native int nativeCleanUpAllPane();

    /**
     * Within this class, initialization and finalization are reached only through the counting in
     * acquireNative and releaseNative.
     */
    private static native void nativeMGVInitialize();
    private static native void nativeMGVFinalize();
    /**
     * Overloads of one native name: the four-argument form returns a success flag, while the one-
     * and three-argument forms return the decrypted bytes.
     */
    private static native boolean nativeDecryptContentData(byte[] instruction, byte[] key, String id, String type);
    private static native byte[] nativeDecryptContentData(byte[] original);
    private static native byte[] nativeDecryptContentData(byte[] byteData, byte[] key, byte[] iv);
    private static native byte[] nativeDecryptAESContentData(byte[] encrypted, byte[] key, byte[] iv);
    private static native int nativeNotifyUpdateWidePane(int aIndex);
    private static native int nativeSetSlidePaneEncrypted(byte[] aImageData, int aSize);
    public static native int nativeSetIndexPaneEncrypted(byte[] aImageData, int aSize);
    private static native int nativeSetWidePaneEncrypted(byte[] aImageData, int aSize);
    private static native int nativeSetWidePane(byte[] aImageData, int aSize);
    private static native void nativeSetWidePaneScaling(int aScale);
    private static native int nativeGetWidePaneScale();
    private static native int nativeSetCommonPaneEncrypted(byte[] aImageData, int aSize);
    private static native int nativeSetCommonPane(byte[] aImageData, int aSize);
    private static native int nativeSetSimplePaneEncrypted(byte[] aImageData, int aSize);
    private static native void nativeSetCurrentPage(int aPageNum);
    private static native int nativeGetCurrentPage();
    public static native void nativeSetPreference(Object aPreference);


    /**
     * Public, so a caller can change raw-contents mode after acquiring; acquireNative resets it to
     * false only when it performs the first initialization.
     */
    public static native int nativeSetRawContents(boolean aIsRawContents);

    public static native boolean nativeSetSlideContent(int nSlideNumber, int nPageNumber, int aViewWidth , boolean aStretch, int aTargetWidth, int aTargetHeight, int aImageScale, int aViewMode);
    public static native boolean nativeIsAvailableLayerOnload(int textures);
    public static native void nativeInitGLHatch(int textures);
    public static native void nativeInitGLStamp(int textures);
    public static native void nativeSetGLHatch(int[] textures,int aWidth, int aHeight,int aTextureSize);
    public static native void nativeSetGLStamp(int[] textures,int aWidth, int aHeight,int aTextureSize);
    public static native boolean nativeLayerViewSetLayerItems(Object[] aLayerItemSet, int aArray_size);
    public static native void  nativeLayerViewClearLayerItems();
    public static native void  nativeLayerViewFinishShowIcon();
    public static native int   nativeLayerViewWakeUp();
    public static native boolean nativeIsDoMotionX();

    public static native void nativeReceiveRequestIndexView(int aIndex);
    public static native void nativeReceiveRequestSimpleView(int aIndex, boolean aFirst, boolean aSecond);
    public static native void nativeReceiveRequestSlideView(int aIndex);
    public static native void nativeReceiveRequestWideView(int aIndex, boolean aFlag);

    public static native void nativeNotifyLowMemory(int nLayerNum, int nStunNum);
    
    private static native int nativeSetViewMode(int aNativeViewMode);
    
    /**
     * nWidePaneスケーリング開始
     * @param aScale スケーリング倍率
     */
    private static native void nativeStartWidePaneScaling(int aScale);

    /**
     * nWidePaneの最小スケーリング倍率取得
     * @return 最小倍率
     */
    private static native int nativeGetWidePaneMinScale();
    
    /**
     * nWidePaneスケーリング終了
     * @param aScale スケーリング倍率
     */
    private static native void nativeFinishWidePaneScaling(int aScale);
    
    public static native boolean nativeIsLoadingIndexTitlePane();
    public static native boolean nativeIsLoadingCommonPane();
    public static native int nativeTransformXCoordinateNative2Display(int nXNative);
    public static native int nativeTransformYCoordinateNative2Display(int nYNative);
    public static native int nativeTransformXCoordinateDisplay2Native(int nXDisplay);
    public static native int nativeTransformYCoordinateDisplay2Native(int nYDisplay);
    public static native int nativeTransformWHCoordinateNative2Display(int nWHNative);
    public static native int nativeSetIndexTitlePaneEncrypted(byte[] aImageData, int aSize);
    public static native void nativeWaitPaneEncryptedFinished();
    public static native void nativeSetKeyEvent(int aKeyCode, int aAction);
    public static native int nativeGetEventTargetPage(int aPt);
    public static native int nativeGetViewMode();
    public static native int nativeGetSimpleViewWidth();
    public static native int nativeGetSimpleViewHeight();
    public static native int nativeGetRequestIndexView();
    public static native int nativeGetRequestSlideView();
    public static native void nativeSimpleViewScrollLeft();
    public static native void nativeSimpleViewScrollRight();

    /**
     * 表示モードの変更を受け取るリスナ
     */
    /* package */ interface ChangedViewModeListener {
    }
}
