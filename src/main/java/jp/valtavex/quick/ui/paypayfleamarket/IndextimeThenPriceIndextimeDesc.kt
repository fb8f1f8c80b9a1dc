/*
 * Orders items by indextime text in reverse, largest string first, by swapping a and b.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class IndextimeThenPriceIndextimeDesc : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(b.indextime, a.indextime)
    }
