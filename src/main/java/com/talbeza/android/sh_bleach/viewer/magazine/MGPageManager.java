package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGContentsManager$LookInsideType;

class MGPageManager {
    public interface BindingInfo {
        int getLogicalPage(int pages, int position);
        int getNextLogicalPage(int pages, int position, int right);
        int getPreviousLogicalPage(int pages, int position, int right);
        boolean isLogicalHeadPage(int pages, int position, int right);
        boolean isLogicalTailPage(int pages, int position, int right);

        int getLookInsideDummyType(int pages, int type, int lastPage, int lastPageFinal);
        boolean isDisabledLookInsidePage(int pages, int position, int type);
        int getLookInsideTailPage(int pages, int lastPage, int lastPageFinal, int type);
        int convertLookInsidePage(int pages, int index, int lastPage, int lastPageFinal, int type);
        int getLookInsideOffset(int pages, int lastPage, int lastPageFinal, int type);

        boolean isDisablePage(int pages, int index);
        int getLogicalHeadPage(int pages);
        int getLogicalTailPage(int pages);
    };

    // ------------------------------ member variables ------------------------------

    final MGViewerActivity   viewerActivity;

    volatile int             bindingType     = 0;
    volatile int             basePage        = 0;
    volatile int             lastPage        = 0;
    volatile int             firstPage       = 0;
    volatile BindingInfo     bindingInfo     = null;
    private volatile BindingInfo     dummyBinding    = null;
    volatile ContentsInfo    contentsInfo    = null;      //コンテンツ情報

    volatile boolean         lookInside      = false;
    volatile MGContentsManager$LookInsideType  lookInsideType  = null;

    /** The page numbers held in files of a partial content, in page order (see isPageMerged). */
    private volatile int[]   filePages       = null;
    /** The pages handed to the native side: the count of the files that exist, and the page opened first. */
    volatile int             existingPageCount = 0;
    volatile int             startPage       = 0;
    /** Wide panes (spreads) whose pictures the native side holds, by the page of their left pane. */
    private final java.util.Set<Integer> loadedPages = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** The page numbers the page indicator and the seek bar show. */
    final MGPageManager$PageCalculator pageCalculator = new MGPageManager$PageCalculator(this);

    // ------------------------------ constructor ------------------------------
    public MGPageManager(Context context) {
        viewerActivity = (MGViewerActivity)context;
    }

    /**
     * Takes the content the viewer opens: its binding, the look-inside range and, for a partial
     * content (only some pages kept, see ExtractJarListener), the pages that exist as files.
     */
    final void setContentsInfo(ContentsInfo info, boolean isLookInside) {
        this.contentsInfo = info;
        this.lookInside = isLookInside;
        this.bindingInfo = createBindingInfo(info.coverType, info.bindingType);
        this.basePage = info.numberOfPages;
        this.loadedPages.clear();
        if (info.partial && !info.volumeNumbers.isEmpty()) {
            java.util.ArrayList<Integer> numbers = new java.util.ArrayList<Integer>(info.volumeNumbers);
            java.util.Collections.sort(numbers);
            int[] pages = new int[numbers.size()];
            for (int i = 0; i < pages.length; i++) {
                // file names count pages from 1 (getImagePath), the file page from 0
                pages[i] = numbers.get(i) - 1;
            }
            this.filePages = pages;
            this.existingPageCount = pages.length;
        } else {
            this.filePages = null;
            this.existingPageCount = info.numberOfPages;
        }
        // the native side opens the pages it is given at the first of them
        this.startPage = 0;
        if (isLookInside) {
            this.lookInsideType = viewerActivity.purchaseManager6.getLookInsideType();
            if (this.lookInsideType == MGContentsManager$LookInsideType.PERMISSION_TYPE) {
                this.basePage = viewerActivity.purchaseManager6.getPageCount();
                setLookInsideDummyCoverType(info.coverType);
            }
        }
    }

    /** Only some pages of the content exist as files: the native side is given those alone. */
    final boolean isPageMerged() {
        return null != filePages;
    }

    /** The file page (as getImagePath takes it) of a page the native side counts. */
    final int getFilePage(int page) {
        int[] pages = filePages;
        if (null == pages) {
            return page;
        }
        return pages[Math.max(0, Math.min(pages.length - 1, page))];
    }

    /**
     * The native side's pages run behind the file pages when pages are left out of a partial
     * content, so a page it names is brought forward to its file page (adjustPage).
     */
    final boolean hasOverRewind() {
        return isPageMerged();
    }

    final int adjustPage(int page) {
        return getFilePage(page);
    }

    /** The file page shown beside page in a spread (the right pane, page + 1). */
    final int toPhysicalPage(int page) {
        return getFilePage(page + 1);
    }

    /** The native side holds the pictures of the spread whose left pane is page. */
    final boolean isLoaded(int page) {
        return loadedPages.contains(page);
    }

    final void setLoaded(int page) {
        loadedPages.add(page);
    }

    /** The native side let the wide pane of page go (-1: all of them); it is loaded again when asked. */
    final void clearLoaded(int page) {
        if (-1 == page) {
            loadedPages.clear();
        } else {
            loadedPages.remove(page);
        }
    }

    static BindingInfo createBindingInfo(int cover, int back) {
        BindingInfo bindingInfo = null;

        if (MGBindingTypeRightBoth.isBothFinalPosition(cover, back)) {
            bindingInfo = new MGBindingTypeRightBoth();
        } else if (MGBindingTypeLeftBoth.isBothInitialPosition(cover, back)) {
            bindingInfo = new MGBindingTypeLeftBoth();
        } else if (MGBindingTypeRightFront.isFrontFinalPosition(cover, back)) {
            bindingInfo = new MGBindingTypeRightFront();
        } else if (MGBindingTypeLeftFront.isFrontInitialPosition(cover, back)) {
            bindingInfo = new MGBindingTypeLeftFront();
        } else if (MGBindingTypeRightNone.isHeadSinglePage(cover, back)) {
            bindingInfo = new MGBindingTypeRightNone();
        } else if (MGBindingTypeLeftNone.isNoneInitialPosition(cover, back)) {
            bindingInfo = new MGBindingTypeLeftNone();
        } else if (MGBindingTypeRightBack.isBackFinalPosition(cover, back)) {
            bindingInfo = new MGBindingTypeRightBack();
        } else if (MGBindingTypeLeftBack.isBackInitialPosition(cover, back)) {
            bindingInfo = new MGBindingTypeLeftBack();
        } else {
            Log.e("PUBLIS", "MGPageManager#setBindingInfo Unknown cover type ");
        }

        return bindingInfo;
    }

    final int toDisplayPage(int load) {
        int page;

        // 試し読み時は読み込みページを変換してから+1
        if (isPermissionLookInside()) {
            page = this.convertLookInsideLoadPage(load) + 1;
        } else {
            page = load + 1;
        }

        return page;
    }

    /**
     * 試し読み（PERMISSION_TYPE）時の判定
     */
    final boolean isPermissionLookInside() {
        return lookInside && lookInsideType == MGContentsManager$LookInsideType.PERMISSION_TYPE;
    }

    final boolean isLookInsideTailPage(int left, int right) {
        boolean result = false;

        if (lookInside) {
            switch (lookInsideType) {
            case PERMISSION_TYPE: {
                    viewerActivity.purchaseManager6.refresh();
                    ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
                    if (null == contentsInfo) {
                        Log.e("PUBLIS", "MGPageManager#isLogicalTailPage ContentsInfo is null");
                    } else {
                        result = this.dummyBinding.isLogicalTailPage(basePage, left, right);
                    }
                    break;
                }
            case NO_PERMISSION_TYPE: {
                    result = isLogicalTailPage(left, right);
                    break;
                }
            default: {
                    Log.w("PUBLIS", "MGPageManager#isLookInsideTailPage Unknown lookinside type");
                    break;
                }
            }//end switch
        }

        return result;
    }

    final int getLogicalTailPage() {
        int result = -1;

        ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        if (null == contentsInfo) {
            Log.e("PUBLIS", "MGPageManager#getLogicalTailPage ContentsInfo is null");
        } else {
            result = bindingInfo.getLogicalTailPage(contentsInfo.numberOfPages);
        }

        return result;
    }

    final boolean setLookInsideDummyCoverType(int cover) {
        boolean result  = false;

        ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        if (null == contentsInfo) {
            Log.e("PUBLIS", "MGPageManager#setLookInsideDummyCoverType ContentsInfo is null");
        } else {
            this.firstPage = viewerActivity.purchaseManager6.getFirstPage();
            this.lastPage = viewerActivity.purchaseManager6.getLastPage();
            if (! (this.firstPage >= 0 && this.lastPage >= 0) ) {
                Log.e("PUBLIS", "MGPageManager#setLookInsideDummyCoverType cannot specified page");
            } else {
                this.bindingType = bindingInfo.getLookInsideDummyType(contentsInfo.numberOfPages, cover, this.firstPage, this.lastPage);
                this.dummyBinding = createBindingInfo(this.bindingType, this.contentsInfo.bindingType);
                if (null != dummyBinding) {
                    result = true;
                }
            }
        }

        return result;
    }

    final int convertLookInsideLoadPage(int index) {
        int result  = -1;

        ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        if (null == contentsInfo) {
            Log.e("PUBLIS", "MGPageManager#convertLookInsideLoadPage ContentsInfo is null");
        } else {
            if (! (this.firstPage >= 0 && this.lastPage >= 0) ) {
                Log.e("PUBLIS", "MGPageManager#convertLookInsideLoadPage cannot specified page");
            } else {
                result = bindingInfo.convertLookInsidePage(
                        contentsInfo.numberOfPages,
                        index,
                        this.firstPage,
                        this.lastPage,
                        this.bindingType);
            }
        }

        return result;
    }

    final boolean isLogicalTailPage(int left, int right) {
        ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        boolean result = false;

        if (null == contentsInfo) {
            Log.e("PUBLIS", "MGPageManager#isLogicalTailPage ContentsInfo is null");
        } else {
            result = this.bindingInfo.isLogicalTailPage(contentsInfo.numberOfPages, left, right);
        }

        return result;
    }

    final boolean isDisablePage(int index) {
        boolean flag = false;

        ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        if (null == contentsInfo) {
            Log.e("PUBLIS", "MGPageManager#isDisablePage ContentsInfo is null");
        } else {
            if (lookInside && this.lookInsideType == MGContentsManager$LookInsideType.PERMISSION_TYPE) {
                flag = bindingInfo.isDisabledLookInsidePage(contentsInfo.numberOfPages, index, bindingType);
            } else {
                flag = bindingInfo.isDisablePage(contentsInfo.numberOfPages, index);
            }
        }

        return flag;
    }



    final boolean isLogicalHeadPage(int left, int right) {
        ContentsInfo contentsInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        boolean result = false;

        if (null == contentsInfo) {
            Log.e("PUBLIS", "MGPageManager#isLogicalHeadPage ContentsInfo is null");
        } else {
            result = bindingInfo.isLogicalHeadPage(contentsInfo.numberOfPages, left, right);
        }

        return result;
    }

    /**
     * The end-function dialog belongs to the logical tail page. In display mode 1 (spread) the
     * pages page and page + 1 are on screen, as in MgvGLSurfaceView.isDisplayedPage.
     */
    final boolean isEndFunctionPage(int page, int displayMode) {
        return isLogicalTailPage(page, 1 == displayMode ? page + 1 : page);
    }

    /**
     * The enquete is shown with the end function (GLHandler 40 and 41), on the same page.
     */
    final boolean isEnquetePage(int page, int displayMode) {
        return isEndFunctionPage(page, displayMode);
    }

    /**
     * The look-inside buy dialog belongs to the last page of the look-inside range.
     */
    final boolean isContentBuyPage(int page, int displayMode) {
        return isLookInsideTailPage(page, 1 == displayMode ? page + 1 : page);
    }
}
