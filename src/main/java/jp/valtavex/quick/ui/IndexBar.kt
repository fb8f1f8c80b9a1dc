package jp.valtavex.quick.ui

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Fills an index bar with one entry per first character of the titles, in list order; a tap
 * hands the position of the first title with that character to onPick.
 */
fun fillIndexBar(indexBar: LinearLayout, titles: List<String>, onPick: (Int) -> Unit) {
    indexBar.removeAllViews()
    val firstPositions = LinkedHashMap<String, Int>()
    titles.forEachIndexed { position, title ->
        val key = title.trim().take(1)
        if (key.isNotEmpty() && key !in firstPositions) firstPositions[key] = position
    }
    for ((key, position) in firstPositions) {
        val entry = TextView(indexBar.context).apply {
            text = key
            textSize = 11f
            gravity = Gravity.CENTER
            setOnClickListener { onPick(position) }
        }
        indexBar.addView(entry, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
