/*
 * Orders items by indextime as plain text, smallest string first, so "9" sorts after "10".
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class IndextimeThenPriceIndextimeAsc : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(a.indextime, b.indextime)
    }
