/*
 * Lists one row per folder under Download/WareHouse, each built from that folder's JSON file and
 * photos. The user can sort, search by title, select one item, delete it, open its details, or
 * share it to a marketplace app. loadData keeps the full list in allItems for searching, while the
 * adapter holds the rows on screen, which sorting and searching replace. Sharing first passes
 * checkSubscriptionStatus, then copies the text and sends the photos. Toasts go through
 * mainHandler, which onDestroyView clears together with the binding and the adapter.
 */
package jp.valtavex.quick.ui.warehouse

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.valtavex.quick.LogToFileHelper
import jp.valtavex.quick.R
import jp.valtavex.quick.billing.BillingManager
import jp.valtavex.quick.databinding.FragmentWarehouseBinding
import jp.valtavex.quick.databinding.ItemWarehouseBinding
import jp.valtavex.quick.ui.DetailDialog.DetailDialogFragment
import jp.valtavex.quick.ui.PreferenceHelper
import jp.valtavex.quick.ui.fillIndexBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

/** Warehouse tab: one item a folder under Download/WareHouse. */
class warehouseFragment : Fragment() {

    /** One warehouse folder; id is its JSON file's name without .json. */
    data class ItemModel(
        val id: String,
        val title: String,
        val price: String,
        val shipping: String,
        val folder: File,
        val imageCount: Int,
        val firstImage: File?,
        val hasMercari: Boolean,
        val hasRakuma: Boolean
    )

    internal var _binding: FragmentWarehouseBinding? = null
    internal val binding get() = _binding!!
    internal lateinit var logHelper: LogToFileHelper
    internal val TAG = "Warehouse"
    internal var adapter: ItemAdapter? = null
    /**
     * The active sort key, "price" or "title", and its direction. switchSort flips or resets both.
     */
    internal var currentSortMode = "price"
    internal var isAscending = true
    /**
     * Directions of the secondary sort key, passed to the adapter's sorts; this class only reads
     * them.
     */
    internal var isTitleAscending = true
    internal var isPriceAscending = true

    /**
     * The full last-loaded list. Searches filter this rather than the rows on screen, so
     * successive searches don't narrow each other.
     */
    private var allItems: List<ItemModel> = emptyList()
    private val okHttpClient = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(this).get(warehouseViewModel::class.java)
        logHelper = LogToFileHelper.getInstance(requireContext())
        _binding = FragmentWarehouseBinding.inflate(inflater, container, false)
        viewModel.text.observe(viewLifecycleOwner) { binding.textDashboard.text = it }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        binding.btnSortPrice.setOnClickListener { switchSort("price") }
        binding.btnSortTitle.setOnClickListener { switchSort("title") }
        binding.btnSearch.setOnClickListener { showSearchDialog() }
        binding.btnDeleteLocal.setOnClickListener {
            // Acts on the single selected row; when none is selected, the helper shows a toast and
            // this returns.
            val item = selectedItemOrToast() ?: return@setOnClickListener
            AlertDialog.Builder(requireContext())
                .setTitle("削除確認")
                .setMessage("「${item.title}」のフォルダを削除しますか？")
                .setPositiveButton("削除") { _, _ ->
                    if (item.folder.deleteRecursively()) showToast("削除しました: ${item.folder.name}")
                    else showToast("削除に失敗しました。")
                    // Reloads whether or not the delete succeeded, since a failed
                    // deleteRecursively can leave part of the folder behind.
                    loadData()
                }
                .setNegativeButton("キャンセル", null)
                .show()
        }
        binding.btnDetail.setOnClickListener {
            val item = selectedItemOrToast() ?: return@setOnClickListener
            DetailDialogFragment(item.folder).show(parentFragmentManager, "DetailDialog")
        }
        // Each button passes the target app's package id, used to aim the share intent, and a
        // display name for toasts.
        binding.btnPublishMercari.setOnClickListener { publish("com.kouzoh.mercari", "メルカリ") }
        binding.btnPublishPaypay.setOnClickListener { publish("jp.co.yahoo.android.paypayfleamarket", "Yahoo!フリマ") }
        binding.btnPublishRakuma.setOnClickListener { publish("jp.co.rakuten.fril", "ラクマ") }

        loadData()
    }

    /** Reads the folders off the main thread, then runs LoadDataCompletion. */
    private fun loadData() {
        // Runs in the view's scope, so a load still running when the view is destroyed is
        // cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) { loadItems() }
            // allItems is set before the completion runs, so a search right afterwards sees the
            // new list.
            allItems = items
            LoadDataCompletion(this@warehouseFragment, items)()
        }
    }

    private fun loadItems(): List<ItemModel> {
        val warehouseDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WareHouse")
        // A missing WareHouse folder makes listFiles return null, which gives an empty list.
        val folders = warehouseDir.listFiles { file -> file.isDirectory } ?: return emptyList()
        // Folders are ordered with FileNameDescending, and allItems keeps that order.
        return folders.sortedWith(FileNameDescending()).mapNotNull { folder ->
            val jsonFile = folder.listFiles { _, name -> name.endsWith(".json") }?.firstOrNull() ?: return@mapNotNull null
            // Folders without a .json file are skipped. When a folder holds several, the first one
            // listFiles returns is used.
            try {
                val json = JSONObject(jsonFile.readText())
                // Only .jpg files, in any letter case, count as photos. They are ordered with
                // FileNameAscending, so firstImage is the first in that order.
                val photos = folder.listFiles { file -> file.isFile && file.name.endsWith(".jpg", ignoreCase = true) }
                    .orEmpty().sortedWith(FileNameAscending())
                // id is the JSON file name, which publish uses to find the file again. shipping is
                // read from other.配送の方法 and is empty when either level is missing.
                ItemModel(
                    id = jsonFile.nameWithoutExtension,
                    title = json.optString("title"),
                    price = json.optString("price"),
                    shipping = json.optJSONObject("other")?.optString("配送の方法").orEmpty(),
                    folder = folder,
                    imageCount = photos.size,
                    firstImage = photos.firstOrNull(),
                    hasMercari = File(folder, "mercari.xml").exists(),
                    hasRakuma = File(folder, "rakuma.xml").exists()
                )
            } catch (e: Exception) {
                // A bad JSON file drops only its own folder from the list.
                logHelper.saveErrorLog(TAG, "JSON 読み込み失敗: ${jsonFile.absolutePath} ${e.message}")
                null
            }
        }
    }

    private fun switchSort(mode: String) {
        // The same key again flips direction, while a new key starts ascending. Because the mode
        // starts as price, the first tap on price sorts descending.
        if (currentSortMode == mode) {
            isAscending = !isAscending
        } else {
            currentSortMode = mode
            isAscending = true
        }
        // The flags change even without an adapter, so the next sort uses them.
        val adp = adapter ?: return
        // The index bar is rebuilt in the completion, after the new order is in place.
        if (mode == "price") adp.sortByPriceThenTitle(isAscending, isTitleAscending) { refreshIndexBar() }
        else adp.sortByTitleThenPrice(isAscending, isPriceAscending) { refreshIndexBar() }
    }

    internal fun refreshIndexBar() {
        val items = adapter?.items ?: return
        // A tapped entry scrolls the first row with that character to the top.
        fillIndexBar(binding.indexBar, items.map { it.title }) { position ->
            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
    }

    private fun showSearchDialog() {
        val input = EditText(requireContext()).apply { hint = "キーワード" }
        AlertDialog.Builder(requireContext())
            .setTitle("タイトル検索")
            .setView(input)
            .setPositiveButton("検索") { _, _ ->
                val keyword = input.text.toString().trim()
                // An empty keyword restores allItems. Matching ignores case, and results keep the
                // load order rather than the last sort.
                val found = if (keyword.isEmpty()) allItems else allItems.filter { it.title.contains(keyword, ignoreCase = true) }
                // The selected id is kept; if its item isn't among the results, every action
                // reports no selection.
                adapter?.updateItems(found)
                refreshIndexBar()
                showToast("${found.size} 件")
            }
            .setNegativeButton("キャンセル", null)
            .show()
    }

    private fun selectedItemOrToast(): ItemModel? {
        val adp = adapter
        // -1 means no adapter, nothing selected, or a selected id that isn't in the list on
        // screen.
        val position = adp?.getSelectedItemPosition() ?: -1
        if (adp == null || position == -1) {
            showToast("商品を選択してください。")
            return null
        }
        return adp.items[position]
    }

    /**
     * Valid while expiresAt (read as settingFragment reads it) lies in the future, or while the Play
     * status synced by BillingManager says subscribed; otherwise the Play status is synced again.
     */
    internal fun checkSubscriptionStatus(expiresAt: String?): Boolean {
        val context = context ?: return false
        val expiryDate = try {
            // Parsed in the device's default time zone. Null, empty or malformed text becomes
            // null, which leaves only the is_subscribed flag.
            if (expiresAt.isNullOrEmpty()) null else SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(expiresAt)
        } catch (e: Exception) {
            null
        }
        // The is_subscribed flag lives in the same HayaikuPrefs file that PreferenceHelper uses.
        val isSubscribed = context.getSharedPreferences("HayaikuPrefs", Context.MODE_PRIVATE)
            .getBoolean("is_subscribed", false)
        // Either a future expiry or the flag is enough, so a past expiry with the flag set still
        // passes.
        val valid = (expiryDate != null && expiryDate.after(Date())) || isSubscribed
        if (!valid) {
            // This call's return value is not affected by the connection started here.
            BillingManager.getInstance(context).startConnection()
        }
        return valid
    }

    /**
     * Asks the server for the account tied to this android id. On success it stores the nickname
     * as shopid and expires_at as expiresAt.
     */
    internal fun recoverSubscription(androidId: String) {
        val json = JSONObject().apply { put("android_id", androidId) }
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
        val request = Request.Builder().url("https://app-server.example/api/recover").post(body).build()
        // The application context is captured because the callback may run after the fragment has
        // detached.
        val appContext = requireContext().applicationContext

        // enqueue returns at once, and the callbacks run on OkHttp's background threads, not the
        // main thread.
        okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                Log.e("Recover", "復元リクエスト失敗: ${e.message}")
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val responseData = response.body?.string()
                // A non-2xx status or a missing body leaves the preferences untouched.
                if (!response.isSuccessful || responseData == null) return
                try {
                    val resJson = JSONObject(responseData)
                    // Only success true saves anything. A missing nickname or expires_at is stored
                    // as an empty string.
                    if (resJson.optBoolean("success", false)) {
                        PreferenceHelper.saveEditTextValue(appContext, "shopid", resJson.optString("nickname"))
                        PreferenceHelper.saveEditTextValue(appContext, "expiresAt", resJson.optString("expires_at"))
                    }
                } catch (e: Exception) {
                    Log.e("Recover", "解析エラー: ${e.message}")
                }
            }
        })
    }

    /** Puts the selected item's text on the clipboard and hands its photos to the marketplace app. */
    private fun publish(packageName: String, appName: String) {
        val item = selectedItemOrToast() ?: return
        // The check runs before any copying or sharing. Failing it opens the purchase flow and
        // stops here.
        if (!checkSubscriptionStatus(PreferenceHelper.getEditTextValue(requireContext(), "expiresAt"))) {
            showToast("この機能はサブスクリプション登録後にご利用いただけます。")
            BillingManager.getInstance(requireContext()).launchPurchaseFlow(requireActivity())
            return
        }
        val context = requireContext()
        val jsonFile = File(item.folder, "${item.id}.json")
        // Re-reads the JSON at share time, so the file's current detail array is used.
        val detail = JSONObject(jsonFile.readText()).optJSONArray("detail")
        // Joins the detail lines with newlines, so ["a","b"] gives "a\nb". With no detail array
        // the description is empty.
        val description = (0 until (detail?.length() ?: 0)).joinToString("\n") { detail!!.optString(it) }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is the title, a newline, then the description. It stays copied even if the app
        // check below fails.
        clipboard.setPrimaryClip(ClipData.newPlainText("商品情報", "${item.title}\n$description"))

        // Uses the same filter and order as loadItems, so the first photo shared matches the row's
        // thumbnail.
        val photos = item.folder.listFiles { file -> file.isFile && file.name.endsWith(".jpg", ignoreCase = true) }
            .orEmpty().sortedWith(FileNameAscending())
        // The authority ${packageName}.fileprovider must match a FileProvider declared in the
        // manifest, or getUriForFile throws.
        val uris = ArrayList<Uri>(photos.map { FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "image/jpeg"
            setPackage(packageName)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            // Lets the receiving app read the content URIs.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // null means no activity in that package accepts the share, which is reported as the app
        // not being installed.
        if (intent.resolveActivity(context.packageManager) == null) {
            showToast("${appName}アプリがインストールされていません。")
            return
        }
        showToast("タイトルと説明をコピーしました。")
        startActivity(intent)
    }

    internal fun showToast(message: String) {
        mainHandler.post {
            if (_binding == null || !isAdded) return@post
            // Checked when the post runs, so a toast posted after the view is gone is skipped.
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // With the adapter nulled, selection and sorting act as if no list were shown until a new
        // adapter is set.
        adapter = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Keeps a single selection by id, so the selection survives sorting and searching.
     */
    inner class ItemAdapter(items: List<ItemModel>) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
        var items: List<ItemModel> = items
            private set
        private var selectedItemId: String? = null

        inner class ViewHolder(val itemBinding: ItemWarehouseBinding) : RecyclerView.ViewHolder(itemBinding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemWarehouseBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            with(holder.itemBinding) {
                title.text = item.title
                price.text = "¥${item.price}"
                shipping.text = item.shipping
                imageCount.text = "写真 ${item.imageCount} 枚"
                itemId.text = item.id
                // null when the folder has no photos, which clears a recycled row's image.
                image.setImageBitmap(item.firstImage?.let { BitmapFactory.decodeFile(it.absolutePath) })
                // The icons show whether each marker XML file existed when the folder was loaded.
                mercari.setImageResource(if (item.hasMercari) R.drawable.icon_mercari else R.drawable.icon_no_mercari)
                rakuma.setImageResource(if (item.hasRakuma) R.drawable.icon_rakuma else R.drawable.icon_no_rakuma)
                selectedOverlay.visibility = if (item.id == selectedItemId) View.VISIBLE else View.GONE
                root.setOnClickListener {
                    // Tapping the selected row again keeps it selected; a tap never deselects.
                    setSelectedItemId(item.id)
                }
            }
        }

        fun setSelectedItemId(id: String?) {
            selectedItemId = id
            // A full refresh, because both the old and the new selected rows must redraw.
            notifyDataSetChanged()
        }

        /**
         * -1 when nothing is selected or the selected id is not in items.
         */
        fun getSelectedItemPosition(): Int = items.indexOfFirst { it.id == selectedItemId }

        fun updateItems(newItems: List<ItemModel>) {
            items = newItems
            // The selected id is left unchanged.
            notifyDataSetChanged()
        }

        fun sortByPriceThenTitle(isAscending: Boolean, isTitleAscending: Boolean, completion: () -> Unit) {
            val byPrice = if (isAscending) PriceThenTitlePriceAsc() else PriceThenTitlePriceDesc()
            val byTitle = if (isTitleAscending) PriceThenTitleTitleAsc() else PriceThenTitleTitleDesc()
            // then breaks price ties by title, so two ¥500 items fall back to title order.
            sortWith(byPrice.then(byTitle), completion)
        }

        fun sortByTitleThenPrice(isAscending: Boolean, isPriceAscending: Boolean, completion: () -> Unit) {
            val byTitle = if (isAscending) TitleThenPriceTitleAsc() else TitleThenPriceTitleDesc()
            val byPrice = if (isPriceAscending) TitleThenPricePriceAsc() else TitleThenPricePriceDesc()
            sortWith(byTitle.then(byPrice), completion)
        }

        private fun sortWith(comparator: Comparator<ItemModel>, completion: () -> Unit) {
            items = items.sortedWith(comparator)
            notifyDataSetChanged()
            // completion runs after the adapter is notified, so it sees the sorted items.
            completion()
        }
    }
}
