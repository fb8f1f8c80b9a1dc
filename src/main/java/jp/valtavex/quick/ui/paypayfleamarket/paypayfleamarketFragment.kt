/*
 * Shows the JSON item files of a download folder as a multi-select list. The user can sort the
 * list, delete items, send them to WarehouseWorker, or refresh it from the shop's listing pages.
 * loadItems turns the files into ItemModel values held by ItemAdapter. Each sort replaces the
 * adapter's list, and refreshIndexBar then rebuilds the jump bar for the new order. Sync and
 * deletion both end in reloadItems, which re-reads the folder and keeps only selections that still
 * exist. mainHandler carries toasts and timed pauses to the main thread.
 */
package jp.valtavex.quick.ui.paypayfleamarket

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import java.io.File

import jp.valtavex.quick.LogToFileHelper
import jp.valtavex.quick.databinding.FragmentPaypayfleamarketBinding
import jp.valtavex.quick.databinding.ItemPaypayBinding
import jp.valtavex.quick.ui.PreferenceHelper
import jp.valtavex.quick.ui.fillIndexBar
import jp.valtavex.quick.ui.setting.saveNewUnsoldItems
import jp.valtavex.quick.worker.WarehouseWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject
import org.jsoup.Jsoup

/** Yahoo!フリマ tab: the shop's items saved under Download/paypay. */
class paypayfleamarketFragment : Fragment() {

    /** One saved item, read from Download/paypay/<id>.json. */
    data class ItemModel(
        val id: String,
        val title: String,
        val price: String,
        val ship: String,
        val indextime: String,
        val thumbnail: File
    )

    private var _binding: FragmentPaypayfleamarketBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window. This is
     * why reloadItems and showToast test _binding first.
     */
    private val binding get() = _binding!!
    private lateinit var logHelper: LogToFileHelper
    private val okHttpClient = OkHttpClient()
    /**
     * Runs toasts and the 3 s pauses on the main thread; onDestroyView drops whatever is still
     * queued.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var adapter: ItemAdapter? = null

    /**
     * Each sort button keeps its own direction. All three start false, so the first tap on any of
     * them sorts ascending.
     */
    private var isTitleAscending = false
    private var isPriceAscending = false
    private var isIndextimeAscending = false

    private val paypayDir
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "paypay")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(this).get(paypayfleamarketViewModel::class.java)
        logHelper = LogToFileHelper.getInstance(requireContext())
        _binding = FragmentPaypayfleamarketBinding.inflate(inflater, container, false)
        viewModel.text.observe(viewLifecycleOwner) { binding.textDashboard.text = it }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = ItemAdapter(loadItems())
        binding.recyclerView.adapter = adapter
        // Built after the adapter is set, because refreshIndexBar returns early while adapter is
        // null.
        refreshIndexBar()

        binding.btnSortTitle.setOnClickListener {
            isTitleAscending = !isTitleAscending
            adapter?.sortByTitleThenPrice(isTitleAscending)
            // Rebuilt after every sort, since each letter jumps to its first position in the
            // current order.
            refreshIndexBar()
        }
        binding.btnSortPrice.setOnClickListener {
            isPriceAscending = !isPriceAscending
            adapter?.sortByPriceThenTitle(isPriceAscending)
            refreshIndexBar()
        }
        // The status button sorts by indextime, with price breaking ties.
        binding.btnSortStatus.setOnClickListener {
            isIndextimeAscending = !isIndextimeAscending
            adapter?.sortByIndextimeThenPrice(isIndextimeAscending)
            refreshIndexBar()
        }
        binding.btnRefresh.setOnClickListener { syncAllPages() }
        binding.btnWarehouse.setOnClickListener {
            val selected = adapter?.selectedItems().orEmpty()
            if (selected.isEmpty()) {
                showToast("商品を選択してください。")
            } else {
                // Launched in the view's scope, so leaving the screen cancels the remaining sends
                // and pauses.
                viewLifecycleOwner.lifecycleScope.launch { processItem2WarehouseSequential(selected) }
            }
        }
        binding.btnDeleteLocal.setOnClickListener {
            val selected = adapter?.selectedItems().orEmpty()
            if (selected.isEmpty()) {
                showToast("商品を選択してください。")
                return@setOnClickListener
            }
            // selected was captured before the dialog opened, so the files deleted are the ones
            // selected when the button was tapped.
            AlertDialog.Builder(requireContext())
                .setTitle("削除確認")
                .setMessage("選択した ${selected.size} 件のデータを削除しますか？")
                .setPositiveButton("削除") { _, _ ->
                    for (item in selected) {
                        // Rebuilds the file name from id, which loadItems took from the ID field
                        // or else from the file name.
                        File(paypayDir, "${item.id}.json").delete()
                        // File.delete just returns false when no thumbnail exists at that path.
                        item.thumbnail.delete()
                    }
                    // Re-reads the folder, so deleted entries vanish and their ids leave the
                    // selection.
                    reloadItems()
                }
                .setNegativeButton("キャンセル", null)
                .show()
        }
    }

    private fun loadItems(): List<ItemModel> {
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        val files = paypayDir.listFiles { file -> file.isFile && file.name.endsWith(".json") } ?: return emptyList()
        // Sorted by file name so the starting order doesn't depend on the file system's listing
        // order.
        return files.sortedBy { it.name }.mapNotNull { file ->
            try {
                val json = JSONObject(file.readText())
                // Falls back to the file name when the JSON has no ID; other missing fields become
                // empty strings.
                val id = json.optString("ID", file.nameWithoutExtension)
                // The thumbnail path is derived from id, for example id abc gives
                // thumbnail/abc_01.jpg, and that file may not exist.
                ItemModel(
                    id = id,
                    title = json.optString("Title"),
                    price = json.optString("Price"),
                    ship = json.optString("Ship"),
                    indextime = json.optString("IndexTime"),
                    thumbnail = File(paypayDir, "thumbnail/${id}_01.jpg")
                )
            } catch (e: Exception) {
                // A malformed or unreadable file is logged and skipped instead of failing the
                // whole list.
                logHelper.saveErrorLog("PaypayList", "JSON 読み込み失敗: ${file.name} ${e.message}")
                null
            }
        }
    }

    private fun reloadItems() {
        // Guards calls such as the delete dialog's that can arrive after onDestroyView has cleared
        // the binding.
        if (_binding == null) return
        adapter?.updateItems(loadItems())
        refreshIndexBar()
    }

    private fun refreshIndexBar() {
        val items = adapter?.items ?: return
        // Tapping a letter scrolls that item's row to the very top of the list.
        fillIndexBar(binding.indexBar, items.map { it.title }) { position ->
            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
    }

    /** [同期]: every page of the registered shop, until a page has no div#itm. */
    private fun syncAllPages() {
        // An empty shopid preference stops the sync here with a toast.
        val shopId = PreferenceHelper.getEditTextValue(requireContext(), "shopid")
        if (shopId.isEmpty()) {
            showToast("ショップIDを登録してください。")
            return
        }
        val baseUserUrl = "https://paypayfleamarket.yahoo.co.jp/user/$shopId"
        showToast("同期を開始します。")
        viewLifecycleOwner.lifecycleScope.launch {
            // All network and parsing work runs on the IO dispatcher. The block's result is the
            // total count that is reported at the end.
            val saved = withContext(Dispatchers.IO) {
                var total = 0
                var page = 1
                while (true) {
                    // Page 1 uses the bare user URL, and later pages add a page query, for example
                    // ?page=2.
                    val url = if (page == 1) baseUserUrl else "$baseUserUrl?page=$page"
                    val html = try {
                        // use closes the response. A non-2xx status is turned into an exception so
                        // that it takes the same failure path as a network error.
                        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                            response.body?.string() ?: ""
                        }
                    } catch (e: Exception) {
                        // A failed page ends the loop but keeps the count from earlier pages.
                        logHelper.saveErrorLog("Sync", "第 $page ページ取得失敗: ${e.message}")
                        // showToast posts to the main handler, so calling it from this IO thread
                        // is allowed.
                        showToast("$page ページ目の取得に失敗しました: ${e.message}")
                        break
                    }
                    // A page without div#itm marks the end of the listing, and so does an empty
                    // body.
                    val itemDiv = Jsoup.parse(html).select("div#itm").first() ?: break
                    // Adds the Int that saveNewUnsoldItems returns for this page's item block.
                    total += saveNewUnsoldItems(itemDiv)
                    page++
                }
                total
            }
            // Back on the main thread, the folder is re-read so that newly saved files appear.
            reloadItems()
            showToast("同期完了：新しい商品 $saved 件を保存しました。")
        }
    }

    /** [倉庫へ]: hands the items one after another to WarehouseWorker, 3 s apart. */
    private suspend fun processItem2WarehouseSequential(items: List<ItemModel>) {
        val workManager = WorkManager.getInstance(requireContext())
        // Requests are only enqueued here; WorkManager decides when each one runs.
        items.forEachIndexed { index, item ->
            val request = OneTimeWorkRequestBuilder<WarehouseWorker>()
                .setInputData(
                    Data.Builder()
                        .putString("ITEM_ID", item.id)
                        .putString("FOLDER_ID", item.id)
                        .putString("TITLE", item.title)
                        .putString("PRICE", item.price)
                        .build()
                )
                .build()
            workManager.enqueue(request)
            logHelper.saveLogToFile("Warehouse", "倉庫へ送信: ${item.id}")
            // Pauses between sends but not after the last one, so three items give two pauses.
            if (index < items.size - 1) {
                // Waits on the continuation handed to the runnable that mainHandler runs 3000 ms
                // later.
                suspendCancellableCoroutine<Boolean> { continuation ->
                    mainHandler.postDelayed(paypayfleamarketFragmentProcessItem2WarehouseSequentialResumeTrue(continuation), 3000)
                }
            }
        }
        // items.last() needs a non-empty list, which the button handler checks before launching.
        PreferenceHelper.saveEditTextValue(requireContext(), "last_download_id", items.last().id)
        showToast("${items.size} 件を倉庫へ送信しました。")
    }

    private fun showToast(message: String) {
        // Posting lets any thread call this. The check runs when the toast is shown, not when it
        // is posted.
        mainHandler.post {
            if (_binding == null || !isAdded) return@post
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // A null token removes every queued toast and pause callback on this handler.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Holds the list on screen and a selection kept by id, so the selection survives sorting and
     * reloading.
     */
    inner class ItemAdapter(var items: List<ItemModel>) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
        private val selectedIds = mutableSetOf<String>()

        inner class ViewHolder(val itemBinding: ItemPaypayBinding) : RecyclerView.ViewHolder(itemBinding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemPaypayBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            with(holder.itemBinding) {
                title.text = item.title
                price.text = "¥${item.price}"
                shipping.text = item.ship
                indextime.text = item.indextime
                itemId.text = item.id
                // Sets null when the thumbnail is missing, so a recycled row doesn't keep the
                // previous image.
                image.setImageBitmap(if (item.thumbnail.exists()) BitmapFactory.decodeFile(item.thumbnail.absolutePath) else null)
                selectedOverlay.visibility = if (item.id in selectedIds) View.VISIBLE else View.GONE
                root.setOnClickListener {
                    // remove returns false when the id wasn't selected, so one tap toggles the
                    // item in or out.
                    if (!selectedIds.remove(item.id)) selectedIds.add(item.id)
                    // The position is read at click time, because the row may have moved since it
                    // was bound.
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
            }
        }

        /**
         * The result follows the current list order, not the order in which items were tapped.
         */
        fun selectedItems(): List<ItemModel> = items.filter { it.id in selectedIds }

        fun updateItems(newItems: List<ItemModel>) {
            items = newItems
            // Keeps only the selections whose ids remain in the new list.
            selectedIds.retainAll(newItems.map { it.id }.toSet())
            notifyDataSetChanged()
        }

        /**
         * Title is the main key and price breaks ties, both in the chosen direction. For equal
         * titles in ascending order, "300" comes before "1000".
         */
        fun sortByTitleThenPrice(ascending: Boolean) = sortWith(
            if (ascending) TitleThenPriceTitleAsc()
                .then(TitleThenPricePriceAsc())
            else TitleThenPriceTitleDesc()
                .then(TitleThenPricePriceDesc())
        )

        /**
         * Price first, title on ties. Prices that don't parse as integers all group together as 0.
         */
        fun sortByPriceThenTitle(ascending: Boolean) = sortWith(
            if (ascending) PriceThenTitlePriceAsc()
                .then(PriceThenTitleTitleAsc())
            else PriceThenTitlePriceDesc()
                .then(PriceThenTitleTitleDesc())
        )

        fun sortByIndextimeThenPrice(ascending: Boolean) = sortWith(
            if (ascending) IndextimeThenPriceIndextimeAsc()
                .then(IndextimeThenPricePriceAsc())
            else IndextimeThenPriceIndextimeDesc()
                .then(IndextimeThenPricePriceDesc())
        )

        private fun sortWith(comparator: Comparator<ItemModel>) {
            // sortedWith returns a new stable list, so equal items keep their relative order.
            items = items.sortedWith(comparator)
            notifyDataSetChanged()
        }
    }
}
