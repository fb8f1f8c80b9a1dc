/*
 * Orders by price as an integer, lowest first; a price like "¥500" fails to parse and counts as 0.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class TitleThenPricePriceAsc : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(a.price.toIntOrNull() ?: 0, b.price.toIntOrNull() ?: 0)
    }
