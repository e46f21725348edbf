package de.velveza.adaptkey.keyboard;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.velveza.adaptkey.AdaptKeyService;

public final class InlineSuggestionsBarView extends HorizontalScrollView {
    public final LinearLayout content;

    public InlineSuggestionsBarView(AdaptKeyService service) {
        super(service, null, 0);
        LinearLayout linearLayout = new LinearLayout(service);
        // Orientation 0 is horizontal, so suggestions form one row.
        linearLayout.setOrientation(0);
        this.content = linearLayout;
        setHorizontalScrollBarEnabled(false);
        // Wrap-content width with match-parent height lets the row grow wider than the bar and
        // scroll.
        addView(this.content, new LinearLayout.LayoutParams(-2, -1));
    }

    public final boolean getHasSuggestions() {
        return this.content.getChildCount() > 0;
    }
}
