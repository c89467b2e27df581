package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

/**
 * タッチされた座標に応じて、UIスレッドでページ移動またはリンク先の処理を行う。
 */
class ReaderActivity$31$1 implements Runnable {

    final ReaderActivity$31    tapThread;
    final LinkTarget           hyperLinkTarget;

    ReaderActivity$31$1(ReaderActivity$31 tapThread, LinkTarget linkTarget) {
        this.tapThread = tapThread;
        this.hyperLinkTarget = linkTarget;
    }

    @Override
    public void run() {
        // A tap cancelled before this runs on the UI thread has no effect.
        if (this.tapThread.cancelled) {
            return;
        }
        // Without a link, a tap in a page-turn zone turns the page and stops here. Other taps fall
        // through to link or menu handling.
        if (this.hyperLinkTarget == null) {
            // Horizontal progression decides by X and Y; vertical progression decides by Y only.
            if (this.tapThread.activity.pageView.settings.pageProgression.isHorizontal()) {
                switch (ViewerUtil.getTapPageMoveDirection(this.tapThread.activity.context, this.tapThread.event.getX(), this.tapThread.event.getY())) {
                case LEFT:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.LEFT, this.tapThread.activity.isPageAnimationEnabled());
                    return;
                case RIGHT:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.RIGHT, this.tapThread.activity.isPageAnimationEnabled());
                    return;
                default :
                    break;
                }
            } else {
                this.tapThread.event.getX();
                switch (ViewerUtil.getVerticalTapPageMoveDirection(this.tapThread.activity.context, this.tapThread.event.getY())) {
                case UP:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.UP, this.tapThread.activity.isPageAnimationEnabled());
                    return;
                case DOWN:
                    this.tapThread.activity.pageView.turnPage(PhysicalDirection.DOWN, this.tapThread.activity.isPageAnimationEnabled());
                    return;
                default :
                    break;
                }
            }
        }
        boolean isHyperLinkOrFootNote = false;
        // For fixed-layout and image books the result stays false, so the menu is always toggled
        // afterwards.
        if (this.tapThread.bookInfo.isFixedLayout() || this.tapThread.bookInfo.isImageBook()) {
            this.tapThread.activity.processFixedBook(this.hyperLinkTarget);
        } else {
            isHyperLinkOrFootNote = this.tapThread.activity.processReflowableBook(this.tapThread.event, this.hyperLinkTarget);
        }
        // Reflowable books toggle the menu only when no hyperlink or footnote took the tap.
        if (!isHyperLinkOrFootNote) {
            this.tapThread.activity.toggleMenu();
        }
    }
}
