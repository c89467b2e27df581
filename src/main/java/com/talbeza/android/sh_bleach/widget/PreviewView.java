/*
 * Shows a horizontally swiping gallery of previews with a centered row of radio-button dots
 * beneath it, one dot per adapter item. setAdapter hands the adapter to the gallery and registers
 * an observer that adds or removes dots on each data change, so the dot ids stay 0 to count-1. The
 * gallery's selection listener then checks the dot whose id equals the selected position. Touches
 * on the gallery go to a listener supplied by the caller, and detaching from the window
 * unregisters the observer.
 */
package com.talbeza.android.sh_bleach.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.ViewUtil;

public class PreviewView extends LinearLayout {
    /**
     * Receives the gallery's touch events. When it is null, the forwarding listener returns false,
     * so the gallery handles the touch itself.
     */
    View.OnTouchListener touchListener;
    public PreviewGallery gallery;
    SpinnerAdapter adapter;
    DotIndicator dotIndicator = null;
    /**
     * Observer registered on the current adapter, kept so it can be unregistered when the adapter
     * is replaced or the view is detached.
     */
    private DataSetObserver dataSetObserver;

    @Override
    public void onDetachedFromWindow() {
        if (adapter != null) {
            // Unregistering drops the adapter's reference to this observer, and through it to this
            // view, so a longer-lived adapter stops updating detached dots.
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        dataSetObserver = null;
        adapter = null;
        ViewUtil.releaseViews(this);
        super.onDetachedFromWindow();
    }

    public PreviewView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        gallery = new PreviewGallery(getContext());
        gallery.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionevent) {
                if (touchListener == null)
                    return false;
                else
                    return touchListener.onTouch(view, motionevent);
            }
        });
        // Items are 15 px apart and the switch between items animates for 50 ms.
        gallery.setSpacing(15);
        gallery.setAnimationDuration(50);
        gallery.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
                // Dot ids equal item positions, so checking id i highlights the dot for item i.
                dotIndicator.check(i);
            }

            public void onNothingSelected(AdapterView<?> adapterview) {
            }
        });
        gallery.setUnselectedAlpha(1.2F);
        dotIndicator = new DotIndicator(getContext());
        // The dots sit centered in a full-width row under the gallery.
        dotIndicator.setGravity(Gravity.CENTER);
        dotIndicator.setBackgroundDrawable(null);
        dotIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        addView(gallery);
        addView(dotIndicator);

    }

    public void setAdapter(SpinnerAdapter spinneradapter) {
        gallery.setAdapter(spinneradapter);
        // The old adapter's observer is removed first, so changes in that adapter no longer add or
        // remove dots here.
        if (adapter != null)
        {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = spinneradapter;
        // spinneradapter must not be null, because it is dereferenced just below. Old dots are
        // cleared here, and new ones appear only when the adapter next reports a change, since
        // onChanged is the only place that adds dots.
        dotIndicator.removeAllViews();
        adapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
            int previousCount;

            @Override
            public void onChanged()
            {
                // Shrinking drops the first dot each time and renumbers the rest from 0, so ids
                // keep matching positions. Example: a count going from 5 to 3 removes two dots and
                // leaves ids 0, 1 and 2.
                if (previousCount > adapter.getCount())
                {
                    while (previousCount > adapter.getCount()){
                        dotIndicator.removeViewAt(0);
                        for (int i = 0; i < dotIndicator.getChildCount(); i++)
                            dotIndicator.getChildAt(i).setId(i);

                        previousCount--;
                    }
                } else while (previousCount < adapter.getCount()) {
                    // Append one dot per new item, its id being that item's position
                    int dotId = previousCount;
                    RadioButton dot = new RadioButton(dotIndicator.getContext());
                    dot.setFocusable(false);
                    dot.setFocusableInTouchMode(false);
                    dot.setClickable(false);
                    dot.setGravity(Gravity.CENTER);
                    dot.setButtonDrawable(R.drawable.preview_dot);
                    dot.setBackgroundDrawable(null);
                    dot.setPadding(0, 0, 0, 0);
                    // Each dot cell is the dot drawable's minimum width plus 12 px, which spaces
                    // the dots apart.
                    int dotWidth = dotIndicator.getContext().getResources().getDrawable(R.drawable.preview_dot).getMinimumWidth() + 12;
                    dot.setLayoutParams(new RadioGroup.LayoutParams(dotWidth, RadioGroup.LayoutParams.WRAP_CONTENT));
                    dot.setId(dotId);
                    dotIndicator.addView(dot);
                    // Re-applies the gallery's current selection so the grown dot row marks the
                    // right item.
                    dotIndicator.check(gallery.getSelectedItemPosition());
                    previousCount++;
                }

                previousCount = adapter.getCount();
            }

            {
                // Each new observer starts from zero, matching the dots that setAdapter cleared.
                previousCount = 0;
            }
        });

    }

    /**
     * Overrides View's method: the listener is not installed on this layout but is called from the
     * gallery's own touch listener.
     */
    public void setOnTouchListener(OnTouchListener ontouchlistener) {
        touchListener = ontouchlistener;
    }

    public void setSelection(int position)
    {
        gallery.setSelection(position);
    }

    /**
     * Display-only row of dots: the group and each dot are non-focusable and non-clickable, so
     * only code changes which dot is checked.
     */
    static class DotIndicator extends RadioGroup
    {

        public DotIndicator(Context context)
        {
            super(context);

            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
            this.setClickable(false);

            this.setOrientation(RadioGroup.HORIZONTAL);

        }
    }

    public static class PreviewGallery extends Gallery {

        public PreviewGallery(Context context) {
            super(context);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Fling speed is fixed relative to the view width, keeping only the direction
            velocityX = (float) (getWidth() * 1.6 * (velocityX < 0 ? -1 : 1));
            // Example: on a 480 px wide gallery, any leftward fling becomes -768 px/s. A velocity
            // of exactly 0 counts as positive.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

}
