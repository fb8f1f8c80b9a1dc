/*
 * Orders items by title in reverse string order, so "a" sorts before "B".
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class PriceThenTitleTitleDesc : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(b.title, a.title)
    }
