/*
 * Builds a vertical list of rows from an Android Menu and reports the chosen MenuItem to a
 * PopupOptionMenu$MenuActionListener. populate clears the old rows and the row-to-item map, then
 * inflates one row per visible item and records it in itemViews. onClick looks up the clicked row
 * there. The night-mode item is reported only through its checkbox, not through a row click.
 */
package com.talbeza.android.sh_bleach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

import java.util.HashMap;
import java.util.Map;

public class PopupOptionMenu extends LinearLayout implements View.OnClickListener {
    /**
     * Maps each row view to its MenuItem; each populate call clears and refills it.
     */
    private final Map<View, MenuItem> itemViews = new HashMap<View, MenuItem>();

    private final LayoutInflater inflater;

    public PopupOptionMenu(Context context) {
        super(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PopupOptionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public final void populate(Menu menu, boolean visibleNightmodeChbx) {

        this.removeAllViews();
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        itemViews.clear();
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            // Hidden items get no row and no map entry.
            if (!item.isVisible()) continue;

            View itemView = inflater.inflate(R.layout.reading_view_menu_item, null);
            ((TextView) itemView.findViewById(R.id.title)).setText(item.getTitle());

            CheckBox chbox = (CheckBox) itemView.findViewById(R.id.nightmode_check);
            if (item.getItemId() == R.id.reading_view_menu__nightmode_check_id) {
                chbox.setVisibility(VISIBLE);
                // This listener reads actionListener when clicked, so a listener set after
                // populate is still used.
                chbox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionListener.onMenuItemSelected(item);
                    }
                });
                // When false, the checkbox keeps the state of the freshly inflated layout.
                if(visibleNightmodeChbx) {
                    chbox.setChecked(true);
                }
            } else {
                chbox.setVisibility(GONE);
            }

            // All rows share this view's onClick, which finds the item through itemViews.
            itemView.setOnClickListener(this);

            this.addView(itemView, lp);
            itemViews.put(itemView, item);
        }
    }

    PopupOptionMenu$MenuActionListener actionListener = null;

    @Override
    public void onClick(View clickedView) {
        // Clicks before a listener is set are dropped.
        if (actionListener == null) return;

        MenuItem clicked = itemViews.get(clickedView);
        // A row click on the night-mode item is ignored; that item reaches the listener only from
        // its checkbox.
        if(clicked.getItemId() != R.id.reading_view_menu__nightmode_check_id) {
            actionListener.onMenuItemSelected(itemViews.get(clickedView));
        }
    }

    public void setMenuActionListener(PopupOptionMenu$MenuActionListener listener) {
        actionListener = listener;
    }
}
