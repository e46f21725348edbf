/*
 * Builds the feature overview screen once at creation: it inflates the layout, pads the root below
 * the system bars, then appends one vertical box per catalogue entry, with a bold title above its
 * description, and finally an italic footer note. All entry views are created in code in catalogue
 * order and are appended after whatever the layout already places in the list container.
 */
package de.velveza.adaptkey.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.velveza.adaptkey.R;

/**
 * Feature overview: the feature catalogue rendered as entries with a footer note.
 * Sub-page of the settings; info screen, no logic.
 */
public final class FeatureOverviewActivity extends SettingsScreenActivity {

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_overview);
        setTitle(getString(R.string.d89_title));

        final View root = findViewById(R.id.feature_overview_root);
        // Captured once before the listener because insets can be applied repeatedly; adding
        // bars.top to the current padding each time would keep growing it, whereas base 8 px plus
        // a 24 px bar yields 32 on every pass.
        final int topPadding = root.getPaddingTop();
        // Keep the content below the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(view.getPaddingLeft(), topPadding + bars.top, view.getPaddingRight(), view.getPaddingBottom());
            // Returns the insets unconsumed so child views still receive them.
            return insets;
        });

        final LinearLayout list = findViewById(R.id.feature_overview_list);
        // Converts 16 dp to pixels; at density 2.0 this is 32 px, and the int cast truncates any
        // fraction toward zero.
        final int entryMargin = (int) (16 * getResources().getDisplayMetrics().density);
        for (FeatureCatalog.Entry entry : FeatureCatalog.ENTRIES) {
            final LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            boxParams.topMargin = entryMargin;
            box.setLayoutParams(boxParams);

            final TextView title = new TextView(this);
            title.setText(entry.titleResId);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            final TextView description = new TextView(this);
            description.setText(entry.descriptionResId);
            box.addView(title);
            box.addView(description);
            list.addView(box);
        }
        final TextView footer = new TextView(this);
        footer.setText(R.string.d89_footer_note);
        footer.setTypeface(footer.getTypeface(), Typeface.ITALIC);
        final LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A 24 dp gap, for example 36 px at density 1.5, separates the footer from the view above
        // it.
        footerParams.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
        footer.setLayoutParams(footerParams);
        list.addView(footer);
    }
}
