/*
 * Orders by price as an integer, highest first; empty price text counts as 0, after every positive
 * price.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class TitleThenPricePriceDesc : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(b.price.toIntOrNull() ?: 0, a.price.toIntOrNull() ?: 0)
    }
