package nativestubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the natives of {@code com.talbeza.android.sh_bleach.common.MGNativeManager}, in the native library
 * libmgv, which can't be had. Pure Java.
 *
 * <p>Content decryption: the content is stored unencrypted, so "decrypting" hands back what a test or a try put in
 * place, as it is (a file is copied to where its reader wants it). The file decryption needs the content's licence
 * in place, as the real one does: without one, it fails.
 *
 * <p>The magazine page engine: {@link MagazineEngine}. Its drawing natives (the GL hatch and stamp textures) have
 * nothing to draw on here and are left to Robolectric's default for natives (they do nothing).
 */
@Implements(className = "com.talbeza.android.sh_bleach.common.MGNativeManager")
public class ShadowMGNativeManager {

    @Resetter
    public static void reset() {
        MagazineEngine.reset();
    }

    @Implementation
    protected static void nativeMGVInitialize() {
        MagazineEngine.reset();
    }

    @Implementation
    protected static void nativeMGVFinalize() {
        MagazineEngine.reset();
    }

    @Implementation
    protected static int nativeSetRawContents(boolean aIsRawContents) {
        MagazineEngine.setRawContents(aIsRawContents);
        return 0;
    }

    @Implementation
    protected static void nativeSetPreference(Object aPreference) {
        MagazineEngine.setPreference(aPreference);
    }

    // ---- decryption (pass-through)

    /**
     * Decrypts the content file id into the file type: copies it.
     *
     * @return false without a licence (instruction) or when the file can't be read or written
     */
    @Implementation
    protected static boolean nativeDecryptContentData(byte[] instruction, byte[] key, String id, String type) {
        if (instruction == null || instruction.length == 0 || id == null || type == null) {
            return false;
        }
        File source = new File(id);
        File target = new File(type);
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static byte[] nativeDecryptContentData(byte[] original) {
        return original == null ? null : original.clone();
    }

    @Implementation
    protected static byte[] nativeDecryptContentData(byte[] byteData, byte[] key, byte[] iv) {
        return byteData == null ? null : byteData.clone();
    }

    @Implementation
    protected static byte[] nativeDecryptAESContentData(byte[] encrypted, byte[] key, byte[] iv) {
        return encrypted == null ? null : encrypted.clone();
    }

    // ---- pictures of the pages (the "encrypted" ones are stored plain as well)

    @Implementation
    protected static int nativeSetSimplePaneEncrypted(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.SIMPLE, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetWidePaneEncrypted(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.WIDE, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetWidePane(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.WIDE, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetCommonPaneEncrypted(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.COMMON, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetCommonPane(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.COMMON, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetSlidePaneEncrypted(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.SLIDE, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetIndexPaneEncrypted(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.INDEX, aImageData, aSize);
    }

    @Implementation
    protected static int nativeSetIndexTitlePaneEncrypted(byte[] aImageData, int aSize) {
        return MagazineEngine.setPane(MagazineEngine.INDEX_TITLE, aImageData, aSize);
    }

    /** Panes are taken at once: nothing to wait for. */
    @Implementation
    protected static void nativeWaitPaneEncryptedFinished() {
    }

    @Implementation
    protected static int nativeNotifyUpdateWidePane(int aIndex) {
        MagazineEngine.dropWidePane(aIndex);
        return 0;
    }

    @Implementation
    protected static int nativeCleanUpAllPane() {
        MagazineEngine.clearPanes();
        return 0;
    }

    @Implementation
    protected static void nativeNotifyLowMemory(int nLayerNum, int nStunNum) {
        MagazineEngine.lowMemory();
    }

    // ---- requests

    @Implementation
    protected static void nativeReceiveRequestSimpleView(int aIndex, boolean aFirst, boolean aSecond) {
        MagazineEngine.receiveRequestSimpleView(aIndex, aFirst);
    }

    @Implementation
    protected static void nativeReceiveRequestWideView(int aIndex, boolean aFlag) {
        MagazineEngine.receiveRequestWideView(aIndex);
    }

    /** No slide show pictures are asked for. */
    @Implementation
    protected static int nativeGetRequestSlideView() {
        return -1;
    }

    /** No index pictures are asked for. */
    @Implementation
    protected static int nativeGetRequestIndexView() {
        return -1;
    }

    /** The common (loading, dummy) panes are not needed: the pages' own pictures are shown. */
    @Implementation
    protected static boolean nativeIsLoadingCommonPane() {
        return false;
    }

    @Implementation
    protected static boolean nativeIsLoadingIndexTitlePane() {
        return false;
    }

    // ---- pages and modes

    @Implementation
    protected static int nativeGetCurrentPage() {
        return MagazineEngine.getCurrentPage();
    }

    @Implementation
    protected static void nativeSetCurrentPage(int aPageNum) {
        MagazineEngine.setCurrentPage(aPageNum);
    }

    @Implementation
    protected static int nativeGetViewMode() {
        return MagazineEngine.getViewMode();
    }

    /** @return 0 when the mode is taken */
    @Implementation
    protected static int nativeSetViewMode(int aNativeViewMode) {
        return MagazineEngine.setViewMode(aNativeViewMode);
    }

    @Implementation
    protected static int nativeGetEventTargetPage(int aPt) {
        return MagazineEngine.eventTargetPage(aPt);
    }

    @Implementation
    protected static void nativeSimpleViewScrollLeft() {
        MagazineEngine.scroll(false);
    }

    @Implementation
    protected static void nativeSimpleViewScrollRight() {
        MagazineEngine.scroll(true);
    }

    /** No page animation runs here. */
    @Implementation
    protected static boolean nativeIsDoMotionX() {
        return false;
    }

    @Implementation
    protected static int nativeGetSimpleViewWidth() {
        return MagazineEngine.viewWidth();
    }

    @Implementation
    protected static int nativeGetSimpleViewHeight() {
        return MagazineEngine.viewHeight();
    }

    /** A slide show is taken when there is content to show. */
    @Implementation
    protected static boolean nativeSetSlideContent(int nSlideNumber, int nPageNumber, int aViewWidth, boolean aStretch,
            int aTargetWidth, int aTargetHeight, int aImageScale, int aViewMode) {
        return MagazineEngine.hasContent();
    }

    // ---- wide pane zoom

    @Implementation
    protected static void nativeStartWidePaneScaling(int aScale) {
        MagazineEngine.setScale(aScale);
    }

    @Implementation
    protected static void nativeSetWidePaneScaling(int aScale) {
        MagazineEngine.setScale(aScale);
    }

    @Implementation
    protected static void nativeFinishWidePaneScaling(int aScale) {
        MagazineEngine.setScale(aScale);
    }

    @Implementation
    protected static int nativeGetWidePaneScale() {
        return MagazineEngine.getScale();
    }

    @Implementation
    protected static int nativeGetWidePaneMinScale() {
        return MagazineEngine.MIN_SCALE;
    }

    // ---- coordinates (page picture fitted into the view)

    @Implementation
    protected static int nativeTransformXCoordinateNative2Display(int nXNative) {
        return MagazineEngine.xNativeToDisplay(nXNative);
    }

    @Implementation
    protected static int nativeTransformYCoordinateNative2Display(int nYNative) {
        return MagazineEngine.yNativeToDisplay(nYNative);
    }

    @Implementation
    protected static int nativeTransformXCoordinateDisplay2Native(int nXDisplay) {
        return MagazineEngine.xDisplayToNative(nXDisplay);
    }

    @Implementation
    protected static int nativeTransformYCoordinateDisplay2Native(int nYDisplay) {
        return MagazineEngine.yDisplayToNative(nYDisplay);
    }

    @Implementation
    protected static int nativeTransformWHCoordinateNative2Display(int nWHNative) {
        return MagazineEngine.lengthNativeToDisplay(nWHNative);
    }

    // ---- the layer (links, sounds, movies over the page)

    @Implementation
    protected static boolean nativeLayerViewSetLayerItems(Object[] aLayerItemSet, int aArray_size) {
        MagazineEngine.setLayerItems(aLayerItemSet);
        return true;
    }

    @Implementation
    protected static void nativeLayerViewClearLayerItems() {
        MagazineEngine.setLayerItems(null);
    }

    /** The layer's onload can run once the page's picture is in. */
    @Implementation
    protected static boolean nativeIsAvailableLayerOnload(int textures) {
        return MagazineEngine.hasSimplePane(textures);
    }

    @Implementation
    protected static int nativeLayerViewWakeUp() {
        return 0;
    }
}
