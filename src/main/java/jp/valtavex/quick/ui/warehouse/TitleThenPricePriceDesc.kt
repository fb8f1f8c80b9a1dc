/*
 * Orders items by integer price, highest first; prices failing Int parsing, e.g. "9.99", rank as
 * 0.
 */
package jp.valtavex.quick.ui.warehouse

internal class TitleThenPricePriceDesc : Comparator<warehouseFragment.ItemModel> {
    override fun compare(a: warehouseFragment.ItemModel, b: warehouseFragment.ItemModel): Int =
        compareValues(
            b.price.toIntOrNull() ?: 0,
            a.price.toIntOrNull() ?: 0
        )
}
