/*
 * Orders by title in ascending character-code order, so an empty title comes before any non-empty
 * one.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class TitleThenPriceTitleAsc : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(a.title, b.title)
    }
