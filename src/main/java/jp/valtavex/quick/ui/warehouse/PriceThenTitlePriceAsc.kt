/*
 * Orders items by integer price, ascending; unparsable price text like "12.5" counts as 0.
 */
package jp.valtavex.quick.ui.warehouse

internal class PriceThenTitlePriceAsc : Comparator<warehouseFragment.ItemModel> {
    override fun compare(a: warehouseFragment.ItemModel, b: warehouseFragment.ItemModel): Int =
        compareValues(
            a.price.toIntOrNull() ?: 0,
            b.price.toIntOrNull() ?: 0
        )
}
