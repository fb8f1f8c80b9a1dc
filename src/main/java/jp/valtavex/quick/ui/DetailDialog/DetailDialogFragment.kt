/*
 * Shows one item folder in a full-screen dialog. The folder's single .json file supplies the
 * title, description, category and shipping text. Its .jpg files fill a main image and up to ten
 * thumbnails, and an optional mercari.xml shows earlier saved choices. Six chained category
 * spinners let the user pick a path: each choice reads its children from the categories XML
 * resource with a pull parser and fills the next spinner. The chosen path and the shipping
 * spinner's value are written to mercari.xml once storage access is held; onCreateView loads and
 * binds the JSON before onViewCreated wires the spinners.
 */
package jp.valtavex.quick.ui.DetailDialog

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import java.io.File

import jp.valtavex.quick.R
import jp.valtavex.quick.databinding.FragmentDetailBinding

import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * The system uses the no-argument constructor when it recreates the fragment, so everything the
 * fragment needs must come back from the arguments bundle.
 */
class DetailDialogFragment() : DialogFragment() {
    /** The item folder, kept in the arguments so that the system can recreate the dialog. */
    private val folder: File get() = File(requireArguments().getString("folder")!!)

    /**
     * Stores only the path string; the folder getter turns it back into a File.
     */
    constructor(folder: File) : this() {
        arguments = Bundle().apply { putString("folder", folder.path) }
    }

    /**
     * Set in loadData to the JSON file's name without its extension, e.g. 12345 for 12345.json.
     */
    private var itemId: String? = null
    /**
     * Set in loadData only when exactly one .json file is found. Its button is wired only in
     * setupUI, which runs only after a successful load.
     */
    private lateinit var jsonFile: File
    lateinit var binding: FragmentDetailBinding
    /**
     * Initialized only when the JSON parses; onCreateView checks isInitialized to decide whether
     * setupUI runs.
     */
    private lateinit var jsonObject: JSONObject

    /** Level1 ～ Level6 のカテゴリ Spinner を格納 */
    val categorySpinners = mutableListOf<Spinner>()

    private val shippingMethods = arrayOf(
        "未定",
        "らくらくメルカリ便",
        "ゆうゆうメルカリ便",
        "大型らくらくメルカリ便",
        "ゆうメール",
        "レターパック",
        "普通郵便(定形、定形外)",
        "クロネコヤマト",
        "ゆうパック",
        "クリックポスト",
        "ゆうパケット"
    )

    companion object {
        // Ties the request made in requestStoragePermission to the check in
        // onRequestPermissionsResult. Only the Android 10 and lower branch uses it.
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1001
    }

    /**
     * On Android 11 and above this opens the all-files access settings page and gets no callback,
     * so nothing is saved until saveAll runs again. On older versions the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ では全ファイルアクセス許可を要求
            if (!Environment.isExternalStorageManager()) {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                // The package: URI opens the settings screen directly on this app's entry.
                intent.data = Uri.parse("package:${requireContext().packageName}")
                startActivity(intent)
            }
        } else {
            // Android 10以下
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_STORAGE_PERMISSION
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            // An empty result array means the request ended without an answer, and it is treated
            // as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAll()
            } else {
                Toast.makeText(requireContext(), "存储权限被拒绝", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d("DetailDialog", "onCreateDialog called")
        // A plain Dialog with a full-screen theme and no action bar; onViewCreated later puts the
        // fragment's view into it.
        return Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("DetailDialog", "onCreateView called")
        binding = FragmentDetailBinding.inflate(inflater, container, false)
        // loadData may dismiss the dialog, but the view is still inflated and returned either way.
        loadData()
        // JSON が読み込めなかった場合は閉じるだけ
        if (::jsonObject.isInitialized) {
            setupUI()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("DetailDialog", "onViewCreated called")
        // The Dialog from onCreateDialog has no content of its own, so the fragment's view is set
        // into it here.
        dialog?.setContentView(view)

        // 配送方法スピナー
        val shippingSpinner: Spinner = view.findViewById(R.id.shippingSpinner)

        // The shipping choices come from the shipping_methods string-array resource.
        val adapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.shipping_methods,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        shippingSpinner.adapter = adapter
        // The order of these lines sets each spinner's level: index 0 is Level1 and index 5 is
        // Level6.
        categorySpinners += view.findViewById<Spinner>(R.id.categoryLevel1)
        categorySpinners += view.findViewById<Spinner>(R.id.categoryLevel2)
        categorySpinners += view.findViewById<Spinner>(R.id.categoryLevel3)
        categorySpinners += view.findViewById<Spinner>(R.id.categoryLevel4)
        categorySpinners += view.findViewById<Spinner>(R.id.categoryLevel5)
        categorySpinners += view.findViewById<Spinner>(R.id.categoryLevel6)

        // Listeners must be attached after the list is complete, because each one reads the
        // spinner at its own index plus one.
        setupCategorySpinnerListeners()
        // Only the first level starts visible; deeper levels appear as choices are made.
        for (i in 1 until categorySpinners.size) {
            categorySpinners[i].visibility = View.GONE
        }

        shippingSpinner.setSelection(0)
    }

    /** 各カテゴリ Spinner にリスナーを設定 */
    private fun setupCategorySpinnerListeners() {
        // Shared by all the listeners below. Entry k holds the text last chosen at level k+1, and
        // the children lookup reads the leading entries as the parent path.
        val selectedPath = mutableListOf<String>()

        // 最下層以外(Indices 0..size-2)にリスナーを設定
        for (spinnerIndex in 0 until categorySpinners.size - 1) {
            categorySpinners[spinnerIndex].onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: android.widget.AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val chosen = parent?.getItemAtPosition(position).toString()
                    Log.d("CategoryFlow", "▶ Level ${spinnerIndex + 1} selected: $chosen")

                    // Overwrites this level's entry, or appends one. E.g. picking A at level 1,
                    // then B at level 2, then C at level 1 leaves [C, B].
                    if (selectedPath.size > spinnerIndex) {
                        selectedPath[spinnerIndex] = chosen
                    } else {
                        selectedPath.add(chosen)
                    }
                    selectedPath.drop(spinnerIndex + 1)

                    // In spinners filled by setupSpinner, position 0 is the placeholder. Choosing
                    // it counts as no choice and hides every deeper level.
                    if (position == 0) {
                        hideSubsequentSpinners(spinnerIndex)
                        return
                    }

                    val nextIndex = spinnerIndex + 1
                    val nextSpinner = categorySpinners[nextIndex]

                    // nextSpinner の layoutParams を出力し、表示を詳しく確認
                    debugSpinnerLayout(nextSpinner, nextIndex)
                    Log.d("CategoryFlow 0", "${selectedPath[0]}")
                    // The parent path is the first nextIndex entries of selectedPath. A choice at
                    // level 5 gives nextIndex 5, which takes the else branch and an empty list, so
                    // level 6 is hidden instead of filled.
                    val children = when (nextIndex) {
                        1  -> getChildCategoriesFromResourcePull(requireContext(), selectedPath[0])
                        2  -> getChildCategoriesFromResourcePull(requireContext(), selectedPath[0], selectedPath[1])
                        3  -> getChildCategoriesFromResourcePull(requireContext(), selectedPath[0], selectedPath[1], selectedPath[2])
                        4  -> getChildCategoriesFromResourcePull(requireContext(), selectedPath[0], selectedPath[1], selectedPath[2], selectedPath[3])
                        else -> emptyList()
                    }

                    // 1) データ取得 & スピナー更新
                    if (children.isNotEmpty()) {

                        // activity is null once the fragment is detached, and then the next
                        // spinner is left unchanged.
                        activity?.runOnUiThread {
                            setupSpinner(nextSpinner, children)
                            nextSpinner.visibility = View.VISIBLE
                            // 一回だけ selection を初期化（UI 更新サイクルをまたがないように）
                            nextSpinner.setSelection(0, false)

                            // UI 再描画を強制
                            nextSpinner.post {
                                nextSpinner.invalidate()
                                binding.mainContainer.requestLayout()
                                binding.mainContainer.invalidate()

                                // 最終的な Spinner レイアウト状態を再確認
                                debugSpinnerLayout(nextSpinner, nextIndex)
                            }
                        }
                    } else {
                        // No children for this choice, so every level below it is hidden,
                        // including the next one with the previous choice's children.
                        hideSubsequentSpinners(spinnerIndex)
                    }
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
                    // 未選択時は何もしない
                }
            }
        }
    }

    /**
     * Only logs; it changes no state. It runs both before and after the next spinner is filled.
     */
    internal fun debugSpinnerLayout(spinner: Spinner, level: Int) {
        Log.d("SpinnerDebug", "Level $level Spinner LayoutParams: ${spinner.layoutParams}")
        Log.d("SpinnerDebug", "Level $level Visibility: ${spinner.visibility}")
        Log.d("SpinnerDebug", "Level $level Width: ${spinner.width}, Height: ${spinner.height}")
        Log.d("SpinnerDebug", "Level $level isShown: ${spinner.isShown}")
    }

    /**
     * Keeps plain files ending in .jpg in any letter case, e.g. A.JPG but not b.jpeg. listFiles
     * returns null when dir cannot be listed, which gives an empty list. The order is whatever
     * listFiles returns, and setupUI picks the main image from it.
     */
    fun getAllJpgFiles(dir: File): List<File> {
        return dir.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".jpg", ignoreCase = true) }
            ?: emptyList()  // ディレクトリでない場合は空リストを返す
    }
    /**
     * 外部JSONファイルを開く
     */
    fun openExternalJsonFile(context: Context) {
        // Every failure ends in a toast instead of a crash; a missing viewer app gets its own
        // message. FileProvider rejecting a path outside its configured roots lands in the general
        // catch.
        try {
            if (!jsonFile.exists()) {
                Toast.makeText(context, "JSONファイルが見つかりません: $jsonFile", Toast.LENGTH_SHORT).show()
                return
            }

            val fileUri = getFileUri(context, jsonFile)

            val intent = Intent(Intent.ACTION_VIEW).apply {
                // The grant flags let the receiving app read and write through the content URI
                // without holding storage permission itself.
                setDataAndType(fileUri, "application/json")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // NEW_TASK lets startActivity work when context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "JSONエディターアプリが見つかりません", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "ファイルを開けません: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // ファイルを Uri に変換
    private fun getFileUri(context: Context, file: File): Uri {
        // The authority must match a provider declared as the package name plus .fileprovider, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
    }
    /**
     * Both fields are read back from mercari.xml as saveToMercariXml writes it.
     */
    data class MercariConfig(
        val categoryPath: String?,
        val shippingMethod: String?
    )

    /**
     * Finds the tags by plain substring search. If a tag is missing, substringAfter and
     * substringBefore return their input, so the field holds the whole file text; no field is ever
     * null when the file exists. A read error is logged and gives null, the same as a missing
     * file.
     */
    private fun readMercariConfig(): MercariConfig? {
        return try {
            val xmlFile = File(folder, "mercari.xml")
            if (xmlFile.exists()) {
                val xmlContent = xmlFile.readText()
                MercariConfig(
                    categoryPath = xmlContent.substringAfter("<category>").substringBefore("</category>"),
                    shippingMethod = xmlContent.substringAfter("<shipping_method>").substringBefore("</shipping_method>")
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("DetailDialogFragment", "mercari.xml 読み込みエラー", e)
            null
        }
    }

    /**
     * 指定したスピナーの選択肢をセットし、再描画（コンテキスト安全版）
     */
    internal fun setupSpinner(spinner: Spinner, items: List<String>) {
        // Position 0 becomes the placeholder that the listeners and the path getters treat as no
        // choice. E.g. [X, Y] becomes [選択してください, X, Y], so X is position 1. An empty list stays
        // empty and gets no placeholder.
        try {
            // 空でないリストの場合のみ先頭にデフォルト値を追加
            val processedItems = if (items.isNotEmpty()) {
                mutableListOf("選択してください").apply {
                    addAll(items)
                }
            } else {
                items
            }

            Log.d("SpinnerSetup", "Setting up spinner with items: ${processedItems.joinToString()}")

            // Adapterの設定をクリーンアップ
            spinner.adapter = null

            // 新しいAdapterを作成
            val adapter = ArrayAdapter<String>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                processedItems
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            Log.d("SpinnerSetup", "New adapter created with ${processedItems.size} items")

            spinner.adapter = adapter
            spinner.setSelection(0, false)

            Log.d("SpinnerSetup", "Spinner setup completed successfully")

        } catch (e: Exception) {
            // On any failure the spinner gets only the placeholder, so nothing beyond position 0
            // can be chosen.
            Log.e("SpinnerSetup", "Error setting up spinner", e)
            // エラー時の処理
            val defaultItems = listOf("選択してください")
            val adapter = ArrayAdapter<String>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                defaultItems
            )
            spinner.adapter = adapter
        }
    }

    /**
     * 選択されたカテゴリの位置を取得
     */
    fun getSelectedCategoryIds(): List<Int> {
        // Positions count the placeholder, so the first real child is 1. E.g. choosing the second
        // child at level 1 and the first child at level 2 gives [2, 1]. Hidden spinners and
        // placeholder selections are skipped.
        return categorySpinners.mapNotNull { spinner ->
            if (spinner.visibility == View.VISIBLE && spinner.selectedItemPosition > 0) {
                spinner.selectedItemPosition
            } else null
        }
    }

    /**
     * Leaves the spinner at startIndex as it is and hides every deeper one. The hidden spinners
     * keep their adapters and selections.
     */
    internal fun hideSubsequentSpinners(startIndex: Int) {
        for (i in startIndex + 1 until categorySpinners.size) {
            categorySpinners[i].visibility = View.GONE
        }
    }

    /**
     * Unlike hideSubsequentSpinners, this includes startIndex itself and also moves each spinner
     * back to position 0.
     */
    private fun resetSubsequentSpinners(startIndex: Int) {
        for (i in startIndex until categorySpinners.size) {
            categorySpinners[i].setSelection(0)
            categorySpinners[i].visibility = View.GONE
        }
    }

    /**
     * 選択されたカテゴリパスを取得
     */
    fun getSelectedCategoryPath(): String {
        // Joins the text of each visible spinner that has a real choice, in level order, with " >
        // ". E.g. A at level 1 and B at level 2 give "A > B". With no choice the result is empty,
        // and saveToMercariXml then refuses to save.
        val path = StringBuilder()
        for (i in categorySpinners.indices) {
            val spinner = categorySpinners[i]
            if (spinner.visibility == View.VISIBLE && spinner.selectedItemPosition > 0) {
                if (path.isNotEmpty()) path.append(" > ")
                path.append(spinner.selectedItem.toString())
            }
        }
        return path.toString()
    }
    private fun loadData() {
        // The folder must hold exactly one .json file. With none or several, the dialog dismisses
        // and jsonObject stays uninitialized, which is why onCreateView checks it before setupUI.
        // A file that cannot be read or parsed does the same, with its own toast.
        val jsonFiles = folder.listFiles { _, name -> name.endsWith(".json") } ?: arrayOf()

        if (jsonFiles.size != 1) {
            Toast.makeText(requireContext(), "JSONファイルが見つからない、または複数存在します", Toast.LENGTH_SHORT).show()
            dismiss()
            return
        }

        // jsonFile and itemId are set before parsing, so they hold the file even when parsing
        // fails.
        jsonFile = jsonFiles[0]
        itemId = jsonFile.nameWithoutExtension

        try {
            val jsonData = jsonFile.readText()
            // JSONObject throws on text that is not a JSON object, and the catch below handles it.
            jsonObject = JSONObject(jsonData)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "JSONファイルを読み込めません: ${e.message}", Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }


    private fun setupUI() {
        // optString gives an empty string for a missing key. Only the first line is kept, and the
        // listed quote, bracket, space and comma characters are trimmed from both ends. E.g.
        // [“Shoes”] followed by a second line becomes Shoes.
        val title = jsonObject.optString("title")
        val titleShort = title.split("\n").firstOrNull()
            ?.trim('"', ' ', '[', ']', '“', '”', '，') ?: ""
        binding.titleTextView.text = titleShort
        // Detail処理
        val detail = jsonObject.optString("detail","")
            .removeSurrounding("[", "]")     // 最外部の [ ] 除去
            .removeSurrounding("“", "”")     // 前後の二重引用符除去
            .trim()
            .replace("\\r", "")             // バックスラッシュrを削除
            .replace("\\n", "\n")       // バックスラッシュn→本当の改行に変換
            .trim()
            .removeSurrounding("\"")// 最終的に "" だけで囲われている場合 → 除去
        binding.descriptionTextView.text = titleShort+ "\n" + detail
        // カテゴリ処理
        binding.categoryView.text = "カテゴリ:${jsonObject.optJSONArray("category")?.toString()}"
        // Reads the shipping entry from the nested other object. If other is missing, the ?. call
        // yields null and the label reads 配送：null.
        binding.shipView.text = "配送：${jsonObject.optJSONObject("other")?.optString("配送の方法")
        }"
        // images[0] is the main picture, and images[1] to images[10] fill itemImage1 to
        // itemImage10; any further files are not shown.
        val images = getAllJpgFiles(folder)
        if (images.size>0) {
            // 先頭のJPGファイルをメイン画像として表示
            Toast.makeText(context, "写真数は：${images.size}", Toast.LENGTH_SHORT).show()
            val imageFile = images[0]
            if (imageFile.exists()) {
                // decodeFile returns null for data it cannot decode, which leaves the view with no
                // image.
                val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                binding.itemImageView.setImageBitmap(bitmap)
            } else {
                Toast.makeText(context, "写真がありません", Toast.LENGTH_SHORT).show()
            }
        }
        //mini photos
        if (images.size > 1) {
            // Each thumbnail is made visible only when its file exists; otherwise the view keeps
            // its layout visibility.
            val imageFile1 = images[1]
            if (imageFile1.exists()) {
                val bitmap1 = BitmapFactory.decodeFile(imageFile1.absolutePath)
                binding.itemImage1.setImageBitmap(bitmap1)
                binding.itemImage1.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 2) {
            val imageFile2 = images[2]
            if (imageFile2.exists()) {
                val bitmap2 = BitmapFactory.decodeFile(imageFile2.absolutePath)
                binding.itemImage2.setImageBitmap(bitmap2)
                binding.itemImage2.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 3) {
            val imageFile3 = images[3]
            if (imageFile3.exists()) {
                val bitmap3 = BitmapFactory.decodeFile(imageFile3.absolutePath)
                binding.itemImage3.setImageBitmap(bitmap3)
                binding.itemImage3.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 4) {
            val imageFile4 = images[4]
            if (imageFile4.exists()) {
                val bitmap4 = BitmapFactory.decodeFile(imageFile4.absolutePath)
                binding.itemImage4.setImageBitmap(bitmap4)
                binding.itemImage4.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 5) {
            val imageFile5 = images[5]
            if (imageFile5.exists()) {
                val bitmap5 = BitmapFactory.decodeFile(imageFile5.absolutePath)
                binding.itemImage5.setImageBitmap(bitmap5)
                binding.itemImage5.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 6) {
            val imageFile6 = images[6]
            if (imageFile6.exists()) {
                val bitmap6 = BitmapFactory.decodeFile(imageFile6.absolutePath)
                binding.itemImage6.setImageBitmap(bitmap6)
                binding.itemImage6.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 7) {
            val imageFile7 = images[7]
            if (imageFile7.exists()) {
                val bitmap7 = BitmapFactory.decodeFile(imageFile7.absolutePath)
                binding.itemImage7.setImageBitmap(bitmap7)
                binding.itemImage7.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 8) {
            val imageFile8 = images[8]
            if (imageFile8.exists()) {
                val bitmap8 = BitmapFactory.decodeFile(imageFile8.absolutePath)
                binding.itemImage8.setImageBitmap(bitmap8)
                binding.itemImage8.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 9) {
            val imageFile9 = images[9]
            if (imageFile9.exists()) {
                val bitmap9 = BitmapFactory.decodeFile(imageFile9.absolutePath)
                binding.itemImage9.setImageBitmap(bitmap9)
                binding.itemImage9.visibility = View.VISIBLE // 表示
            }
        }
        if (images.size > 10) {
            val imageFile10 = images[10]
            if (imageFile10.exists()) {
                val bitmap10 = BitmapFactory.decodeFile(imageFile10.absolutePath)
                binding.itemImage10.setImageBitmap(bitmap10)
                binding.itemImage10.visibility = View.VISIBLE // 表示
            }
        }

        // Mercari設定読み込み時
        readMercariConfig()?.let { config ->
            config.shippingMethod?.let {
                // readMercariConfig never returns a config with null fields, so both labels appear
                // whenever mercari.xml exists.
                binding.shippingViewMercari.text = "設定済：$it"
                binding.shippingViewMercari.visibility = View.VISIBLE
            }
            config.categoryPath?.let {
                binding.categoryViewMercari.text = "設定済：$it"
                binding.categoryViewMercari.visibility = View.VISIBLE
            }
        }

        // Both buttons are wired only here, so they do nothing when the JSON failed to load.
        binding.btnSaveMercari.setOnClickListener {
            saveAll()
        }
        binding.btnOpenJson.setOnClickListener {
            openExternalJsonFile(requireContext())
        }

    }
    /**
     * Compares each item's toString with targetText and selects the first match. For every spinner
     * except Level1, it also calls that spinner's listener directly with the matched position.
     */
    private fun setSpinnerByText(spinner: Spinner, targetText: String) {
        val adapter = spinner.adapter as? ArrayAdapter<*> ?: return
        for (i in 0 until adapter.count) {
            if (adapter.getItem(i).toString() == targetText) {
                spinner.setSelection(i)

                // thêm dòng dưới để cấp số vòng đệ quy => đệ quy chọn
                if (spinner != categorySpinners[0]) {
                    spinner.onItemSelectedListener?.onItemSelected(null, null, i, 0L)
                }

                break
            }
        }
    }


    private fun saveAll() {
        // With access already held, the save runs at once; otherwise only the request is made.
        // After a grant, the save follows automatically only on the older-version path, through
        // onRequestPermissionsResult.
        if (checkStoragePermission()) {
            // 权限已经获取，可以安全地执行文件操作
            Log.d("saveAll", "saveAll")
            saveToMercariXml()
        } else {
            // 权限未获取，请求权限
            requestStoragePermission()
        }
    }
    private fun checkStoragePermission(): Boolean {
        // Uses the same version split as requestStoragePermission: all-files access on Android 11
        // and above, the write permission below.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
    private fun saveToMercariXml() {
        // The saved category is the display path, e.g. A > B, not the positions from
        // getSelectedCategoryIds.
        val categoryPathLongString = getSelectedCategoryPath()
        val shipping = binding.shippingSpinner.selectedItem as String

        // Values go between the tags as they are; readMercariConfig later finds them by the same
        // tag names.
        val xmlContent = """
        <mercari>
            <category>$categoryPathLongString</category>
            <shipping_method>$shipping</shipping_method>
        </mercari>
    """.trimIndent()

        try {
            // 空チェック
            if (categoryPathLongString.isNotEmpty() && shipping.isNotEmpty()) {
                // writeText replaces the whole file.
                File(folder, "mercari.xml").writeText(xmlContent)
                Toast.makeText(requireContext(), "Mercari設定を保存しました", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Mercariの設定はありません", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "保存失敗: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Returns, in document order, the texts of top tags that are children of the given path in
     * R.xml.categories. A parse error is logged, and whatever was collected up to that point is
     * returned. With no match the list is empty.
     */
    fun getChildCategoriesFromResourcePull(
        context: Context,
        vararg parentCategories: String
    ): List<String> {
        val result = mutableListOf<String>()
        try {
            val parser = context.resources.getXml(R.xml.categories)

            try {
                // pathIndex counts how many leading parents have matched so far, and inTargetPath
                // becomes true once all of them have. currentCategoryLevel is the number of the
                // category tag opened last; end tags never reset it.
                var pathIndex = 0
                var inTargetPath = false
                var currentCategoryLevel = 0

                // XMLを順番に解析
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> {
                            val tagName = parser.name

                            // categoryLevelタグの処理
                            if (tagName.startsWith("category") && tagName.length > 8) {
                                currentCategoryLevel = tagName.substring(8).toIntOrNull() ?: 0
                            } else if (tagName == "top") {
                                // topタグの処理
                                if (pathIndex < parentCategories.size && currentCategoryLevel == pathIndex + 2) {
                                    // next moves to the text event inside top; the loop's own next
                                    // then continues from that point.
                                    parser.next() // text要素へ移動
                                    val currentTopValue = parser.text?.trim() // テキストを取得して前後のスペースを削除

                                    // 目標パスのチェック
                                    if (currentTopValue == parentCategories[pathIndex]) {
                                        Log.d("CategoryPullParser", "Matched parent: $currentTopValue at category$currentCategoryLevel")
                                        pathIndex++
                                        if (pathIndex == parentCategories.size) {
                                            inTargetPath = true
                                            Log.d("CategoryPullParser", "Reached target parent. Now collecting children of category${currentCategoryLevel + 1}")
                                        }
                                    }
                                } else if (inTargetPath && currentCategoryLevel == parentCategories.size + 2) {
                                    // ターゲットパスが見つかった場合、その子カテゴリーを収集
                                    parser.next()
                                    parser.text?.trim()?.let { currentTopValue ->
                                        result.add(currentTopValue)
                                        Log.d("CategoryPullParser", "Collected child: $currentTopValue")
                                    }
                                }
                            }
                        }
                        XmlPullParser.END_TAG -> {
                            val tagName = parser.name
                            if (tagName.startsWith("category") && tagName.length > 8) {
                                val level = tagName.substring(8).toIntOrNull() ?: 0
                                // Closing the category that holds the last matched parent steps
                                // pathIndex back. For the single parent A: the match sets
                                // pathIndex to 1; the next </category2> gives level 2 = pathIndex
                                // + 1, so pathIndex drops to 0. That equals size - 1, so the
                                // children gathered so far are returned.
                                if (pathIndex > 0 && level == pathIndex + 1) {
                                    pathIndex--

                                    if (pathIndex == parentCategories.size - 1) {
                                        // 目標パスが終了
                                        return result
                                    }
                                }
                            }
                        }
                    }

                    parser.next()
                }
            } finally {
                // Runs on the early return and on exceptions alike, so the parser is closed in
                // both cases.
                parser.close() // リソースの解放を確実に行う
            }
        } catch (e: Exception) {
            Log.e("CategoryPullParser", "Error parsing XML", e)
            e.printStackTrace()
        }

        return result
    }
}
