package de.velveza.adaptkey.emoji

import android.content.Context
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import de.velveza.adaptkey.R
import de.velveza.adaptkey.dp
import de.velveza.adaptkey.squareIconButton

/**
 * The emoji panel: the search field and the back key, the category tabs and the emoji grid. While
 * the search is active the grid shows what the query handler finds for [query].
 */
class EmojiPanelView(context: Context) : LinearLayout(context) {
    fun interface OnEmojiSelectedListener {
        fun onEmojiSelected(emoji: String)
    }

    fun interface OnSearchListener {
        fun onSearchActiveChanged(active: Boolean)
    }

    var onEmojiSelectedListener: OnEmojiSelectedListener? = null
    var onSearchListener: OnSearchListener? = null

    /** The emojis whose keywords match a query. */
    var queryHandler: ((String) -> Any?)? = null

    /** The key that returns to the letters. */
    val backKey = context.squareIconButton("ABC", context.getString(R.string.emoji_back))

    var dataset: EmojiDataset? = null
        private set
    var searchActive = false
        private set
    var query = ""
        private set

    /** The emojis on show. */
    val shown: List<String>
        get() = (0 until grid.childCount).flatMap { r ->
            val row = grid.getChildAt(r) as LinearLayout
            (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
        }

    val searchField = TextView(context).apply {
        hint = context.getString(R.string.emoji_search_hint)
        textSize = 16f
        gravity = Gravity.CENTER_VERTICAL
        setOnClickListener(PanelClickListener(this@EmojiPanelView, this, 2))
    }
    private val tabs = LinearLayout(context)
    private val grid = LinearLayout(context).apply { orientation = VERTICAL }
    private val gridScroll = ScrollView(context).apply { addView(grid) }

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            addView(backKey)
            addView(searchField, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        })
        addView(HorizontalScrollView(context).apply { addView(tabs) })
        addView(gridScroll, LayoutParams(LayoutParams.MATCH_PARENT, context.dp(GRID_HEIGHT_DP)))
    }

    /** Shows [dataset]'s categories as tabs and the first one's emojis. */
    fun setDataset(dataset: EmojiDataset) {
        if (dataset === this.dataset) return
        this.dataset = dataset
        tabs.removeAllViews()
        for ((name, emojis) in dataset.byCategory) {
            tabs.addView(cell(emojis.firstOrNull() ?: name, PanelClickListener(this, name, 1)).apply { contentDescription = name })
        }
        dataset.byCategory.keys.firstOrNull()?.let { showCategory(it) }
    }

    fun showCategory(name: String) = showGrid(dataset?.byCategory?.get(name) ?: emptyList())

    /** Starts or ends the search; the listener then routes the keyboard's keys into [query]. */
    fun setSearchActive(active: Boolean) {
        if (active == searchActive) return
        searchActive = active
        tabs.visibility = if (active) GONE else VISIBLE
        // The keyboard shows below while searching, so the grid makes room for it.
        gridScroll.layoutParams.height = context.dp(if (active) SEARCH_GRID_HEIGHT_DP else GRID_HEIGHT_DP)
        setQuery("")
        if (!active) dataset?.byCategory?.keys?.firstOrNull()?.let { showCategory(it) }
        onSearchListener?.onSearchActiveChanged(active)
    }

    /** Shows [query] in the search field and the emojis the query handler finds for it. */
    @Suppress("UNCHECKED_CAST")
    fun setQuery(query: String) {
        this.query = query
        searchField.text = query
        if (searchActive) showGrid(queryHandler?.invoke(query) as? List<String> ?: emptyList())
    }

    private fun showGrid(emojis: List<String>) {
        grid.removeAllViews()
        for (row in emojis.chunked(COLUMNS)) {
            grid.addView(LinearLayout(context).apply {
                for (emoji in row) addView(cell(emoji, PanelClickListener(this@EmojiPanelView, emoji, 0)), LayoutParams(0, context.dp(44), 1f))
                // A short last row keeps the cell width.
                weightSum = COLUMNS.toFloat()
            })
        }
        gridScroll.scrollTo(0, 0)
    }

    private fun cell(text: String, listener: PanelClickListener) = TextView(context).apply {
        this.text = text
        textSize = 24f
        gravity = Gravity.CENTER
        minWidth = context.dp(44)
        setOnClickListener(listener)
    }

    private companion object {
        const val COLUMNS = 8
        const val GRID_HEIGHT_DP = 220
        const val SEARCH_GRID_HEIGHT_DP = 88
    }
}
