package jp.valtavex.quick.ui.paypayfleamarket

import kotlin.comparisons.compareValues

class paypayfleamarketFragmentItemAdapterSortByPriceThenTitleCompareByDescending2<T> : Comparator<paypayfleamarketFragment.ItemModel> {
        override fun compare(a: paypayfleamarketFragment.ItemModel, b: paypayfleamarketFragment.ItemModel): Int = compareValues(b.title, a.title)
    }
