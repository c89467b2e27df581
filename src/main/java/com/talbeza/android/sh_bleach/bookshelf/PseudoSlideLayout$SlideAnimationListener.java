package com.talbeza.android.sh_bleach.bookshelf;

/**
 * Told by PseudoSlideLayout when a horizontal swipe selects the shelf on the left or the right.
 */
public interface PseudoSlideLayout$SlideAnimationListener {
    /**
     * @param distance swipe distance; positive means the finger moved to the right
     */
    void onSlide(float distance);

    void onSlideAnimationEnd();
}
