/*
 * Orders items by title string, ascending; price plays no part here.
 */
package jp.valtavex.quick.ui.warehouse

internal class PriceThenTitleTitleAsc : Comparator<warehouseFragment.ItemModel> {
    override fun compare(a: warehouseFragment.ItemModel, b: warehouseFragment.ItemModel): Int =
        compareValues(a.title, b.title)
}
