/*
 * Orders items alphabetically by title, comparing strings case-sensitively without looking at
 * price.
 */
package jp.valtavex.quick.ui.warehouse

internal class TitleThenPriceTitleAsc : Comparator<warehouseFragment.ItemModel> {
    override fun compare(a: warehouseFragment.ItemModel, b: warehouseFragment.ItemModel): Int =
        compareValues(a.title, b.title)
}
