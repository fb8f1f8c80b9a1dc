/*
 * Applies freshly loaded items to a live fragment: it logs and toasts the count, sets up or
 * refreshes the adapter, sorts by the current mode, and scrolls when sorting calls back.
 * Subscription recovery and status checks end every run that passes the attach check.
 */
package jp.valtavex.quick.ui.warehouse

import android.provider.Settings

import jp.valtavex.quick.ui.PreferenceHelper

/** データ読み込み完了後の UI 更新処理 */
internal class LoadDataCompletion(
    private val fragment: warehouseFragment,
    private val items: List<warehouseFragment.ItemModel>
) {

    operator fun invoke() {

        // Bails out when unbound or detached, because requireContext below throws on a detached
        // fragment.
        if (fragment._binding == null || !fragment.isAdded) return

        fragment.logHelper.saveLogToFile(
            fragment.TAG,
            "--------数据Load完了， ${items.size} 個 ===="
        )

        val toastMessage = "データ倉庫に ${items.size} 行のデータがあります。"
        fragment.showToast(toastMessage)

        // The first load creates and attaches the adapter; later loads reuse it with the new list.
        if (fragment.adapter == null) {
            fragment.adapter = fragment.ItemAdapter(items)
            fragment.binding.recyclerView.adapter = fragment.adapter
        } else {
            fragment.adapter?.updateItems(items)
        }

        // Keeps a non-null local for the lambda; if it is null, sorting is skipped and only the
        // subscription steps run.
        val adp = fragment.adapter ?: run {
            fragment.recoverSubscription(
                Settings.Secure.getString(
                    fragment.requireContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )!!
            )
            fragment.checkSubscriptionStatus(
                PreferenceHelper.getEditTextValue(
                    fragment.requireContext(),
                    "expiresAt"
                )
            )
            return
        }

        // Runs once the adapter has sorted; it re-checks the binding since the view may be gone by
        // then.
        val completion: () -> Unit = completion@{
            if (fragment._binding != null) {
                // インデックスバーを更新
                fragment.refreshIndexBar()
                
                val lastId = PreferenceHelper.getEditTextValue(
                    fragment.requireContext(),
                    "last_download_id"
                )

                // Example: a saved id "A7" that matches an item is selected, scrolled to and then
                // cleared, so the next load falls back to the adapter's existing selection.
                val pos = if (!lastId.isNullOrEmpty() && adp.items.any { it.id == lastId }) {
                    // 前回ダウンロードしたアイテムを選択
                    adp.setSelectedItemId(lastId)
                    
                    // 見つかった位置を直接取得
                    val targetPos = adp.getSelectedItemPosition()

                    // `targetPos` に直接スクロール
                    fragment.binding.recyclerView.scrollToPosition(targetPos)
                    PreferenceHelper.saveEditTextValue(
                        fragment.requireContext(),
                        "last_download_id",
                        ""
                    )
                    return@completion
                } else {
                    adp.getSelectedItemPosition()
                }

                // A position of -1 is skipped, leaving the scroll where it is.
                if (pos != -1) {
                    fragment.binding.recyclerView.scrollToPosition(pos)
                }
            }
        }

        // 現在のソートモードに応じてソート
        if (fragment.currentSortMode == "price") {
            // Mode "price" uses the price-first sort and any other value uses title-first, each
            // with isAscending and its secondary direction flag.
            adp.sortByPriceThenTitle(fragment.isAscending, fragment.isTitleAscending, completion)
        } else {
            adp.sortByTitleThenPrice(fragment.isAscending, fragment.isPriceAscending, completion)
        }

        fragment.recoverSubscription(
            Settings.Secure.getString(
                fragment.requireContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )!!
        )
        fragment.checkSubscriptionStatus(
            PreferenceHelper.getEditTextValue(
                fragment.requireContext(),
                "expiresAt"
            )
        )
    }
}
