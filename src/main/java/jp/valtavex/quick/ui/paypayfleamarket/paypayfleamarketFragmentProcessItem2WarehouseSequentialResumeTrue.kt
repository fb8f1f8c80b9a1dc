/*
 * Runnable that resumes a suspended coroutine with true when run, but skips it once the
 * continuation is no longer active.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import kotlinx.coroutines.CancellableContinuation

internal class paypayfleamarketFragmentProcessItem2WarehouseSequentialResumeTrue(private val continuation: CancellableContinuation<Boolean>) : Runnable {
        override fun run() {
            if (continuation.isActive) continuation.resume(true, paypayfleamarketFragmentProcessItem2WarehouseSequentialOnCancellation)
        }
    }
