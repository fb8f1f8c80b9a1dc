/*
 * Orders items by title in reverse alphabetical order, ignoring price entirely.
 */
package jp.valtavex.quick.ui.warehouse

internal class TitleThenPriceTitleDesc : Comparator<warehouseFragment.ItemModel> {
    override fun compare(a: warehouseFragment.ItemModel, b: warehouseFragment.ItemModel): Int =
        compareValues(b.title, a.title)
}
