/*
 * Cancellation handler that ignores its cause, passed when resuming a continuation.
 */
package jp.valtavex.quick.ui.paypayfleamarket

internal val paypayfleamarketFragmentProcessItem2WarehouseSequentialOnCancellation =
    { cause: Throwable -> Unit }
