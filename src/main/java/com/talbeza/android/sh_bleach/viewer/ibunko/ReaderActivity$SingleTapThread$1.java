/*
 * Acts on a tap, on the UI thread, with the link that ReaderActivity$SingleTapThread found at the
 * tap position, or null. With no link, the tap position selects a page turn: left or right for
 * horizontal progression, up or down for TOP_TO_BOTTOM, animated when isCurlOrSlide is true. A tap
 * on a link, or one outside every turn zone, falls through to link handling. The menu then toggles
 * unless handleTapLink reports a link or footnote. If the tap thread was cancelled, the run does
 * nothing.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

/**
 * タッチされた座標に応じて、UIスレッドでページ移動またはリンク先の処理を行う。
 */
class ReaderActivity$SingleTapThread$1 implements Runnable {

    final ReaderActivity$SingleTapThread    tapThread;
    final LinkTarget           hyperLinkTarget;

    ReaderActivity$SingleTapThread$1(ReaderActivity$SingleTapThread tapThread, LinkTarget linkTarget) {
        this.tapThread = tapThread;
        this.hyperLinkTarget = linkTarget;
    }

    @Override
    public void run() {
        // cancelled is read when the runnable runs, not when it was posted, so a cancel issued in
        // between still drops the tap.
        if (this.tapThread.cancelled) {
            return;
        }
        if (this.hyperLinkTarget == null) {
            // Every direction except TOP_TO_BOTTOM uses the horizontal zones, which take both x
            // and y of the tap.
            if (this.tapThread.activity.pageView.contentOperator.progressionDirection != PageProgressionDirection.TOP_TO_BOTTOM) {
                switch (ViewerUtil.getTapPageMoveDirection(this.tapThread.activity.context, this.tapThread.event.getX(), this.tapThread.event.getY())) {
                case LEFT:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.LEFT, this.tapThread.activity.isCurlOrSlide());
                    return;
                case RIGHT:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.RIGHT, this.tapThread.activity.isCurlOrSlide());
                    return;
                default :
                    break;
                }
            } else {
                this.tapThread.event.getX();
                switch (ViewerUtil.getVerticalTapPageMoveDirection(this.tapThread.activity.context, this.tapThread.event.getY())) {
                case UP:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.UP, this.tapThread.activity.isCurlOrSlide());
                    return;
                case DOWN:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.DOWN, this.tapThread.activity.isCurlOrSlide());
                    return;
                default :
                    break;
                }
            }
        }
        boolean isHyperLinkOrFootNote = false;
        // For EPUB, image and PDF books the result stays false, so the menu is always toggled
        // afterwards.
        if (this.tapThread.bookInfo.isEpub() || this.tapThread.bookInfo.isImageBook() || this.tapThread.bookInfo.isPdf()) {
            // followLinkTarget can receive null here, because a tap with no link that hits no turn
            // zone also reaches this line.
            ReaderActivity.followLinkTarget(this.tapThread.activity, this.hyperLinkTarget);
        } else {
            // Only for other book types can the result suppress the menu toggle, when
            // handleTapLink reports true.
            isHyperLinkOrFootNote = ReaderActivity.handleTapLink(this.tapThread.activity, this.tapThread.event, this.hyperLinkTarget);
        }
        if (!isHyperLinkOrFootNote) {
            ReaderActivity.toggleMenu(this.tapThread.activity);
        }
    }
}
