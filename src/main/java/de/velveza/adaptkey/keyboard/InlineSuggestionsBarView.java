/*
 * Provides a horizontally scrolling bar whose single child is a horizontal LinearLayout row.
 * Suggestion views are placed in that row, and the bar counts as non-empty as soon as the row has
 * any child.
 */
package de.velveza.adaptkey.keyboard;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.velveza.adaptkey.AdaptKeyService;

public final class InlineSuggestionsBarView extends HorizontalScrollView {
    public final LinearLayout content;

    public InlineSuggestionsBarView(AdaptKeyService service) {
        super(service, null, 0);
        this.content = new LinearLayout(service);
        // Suggestions form one row.
        this.content.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
        // Wrap-content width lets the row grow wider than the bar so it scrolls, while its height
        // matches the bar.
        addView(this.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public final boolean getHasSuggestions() {
        // Counts children of the inner row, not of the scroll view itself.
        return this.content.getChildCount() > 0;
    }
}
