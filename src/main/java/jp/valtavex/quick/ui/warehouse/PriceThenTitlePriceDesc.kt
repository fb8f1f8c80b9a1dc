/*
 * Orders items by integer price, highest first; price text that fails Int parsing, e.g. "abc",
 * sorts as 0.
 */
package jp.valtavex.quick.ui.warehouse

internal class PriceThenTitlePriceDesc : Comparator<warehouseFragment.ItemModel> {
    override fun compare(a: warehouseFragment.ItemModel, b: warehouseFragment.ItemModel): Int =
        compareValues(
            b.price.toIntOrNull() ?: 0,
            a.price.toIntOrNull() ?: 0
        )
}
