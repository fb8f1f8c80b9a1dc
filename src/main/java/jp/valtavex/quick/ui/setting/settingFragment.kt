/*
 * Settings screen for the app: it shows guide text and the device's Android ID, registers the
 * entered shop ID with a backend over OkHttp, recovers a registration when no expiry is stored,
 * shows the expiry in Tokyo time and the monthly price, and rescans the Downloads folder for
 * images. Network callbacks run on OkHttp threads and reach views only through mainHandler posts
 * that first check _binding and isAdded; onDestroyView clears both the binding and any pending
 * posts. The preference keys "shopid" and "expiresAt" are the state shared by startup,
 * registration and recovery. Saving a shop ID also downloads the first page of that shop's listing
 * HTML, which processUserPage parses with Jsoup and passes to the top-level saveNewUnsoldItems.
 * That function writes one JSON file and one thumbnail for each new unsold item under
 * Download/paypay.
 */
package jp.valtavex.quick.ui.setting

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.valtavex.quick.LogToFileHelper
import jp.valtavex.quick.R
import jp.valtavex.quick.databinding.FragmentSettingBinding
import jp.valtavex.quick.ui.PreferenceHelper

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

/**
 * The view binding exists only between onCreateView and onDestroyView, so any code that runs later
 * or on another thread must check _binding before it touches views.
 */
class settingFragment : Fragment() {

  companion object {
    /**
     * Request code sent with both media-read permission requests in the photo update handler.
     */
    private const val PERMISSION_REQUEST_CODE = 100
  }

  private var _binding: FragmentSettingBinding? = null
  /**
   * Throws a NullPointerException if read after onDestroyView, which is why callbacks check
   * _binding instead of using this getter blindly.
   */
  private val binding get() = _binding!!
  private lateinit var logHelper: LogToFileHelper
  /**
   * One client is shared by every request in this fragment: register, recover, price and page
   * fetches.
   */
  private val okHttpClient = OkHttpClient()
  // 获取主线程的 Handler
  private val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Paging state. The save button sets all three fields, fetchUserPage reads the base URL, and
   * processUserPage advances currentPage only while hasMorePages is true.
   */
  private var currentPage = 1
  private var hasMorePages = false
  private var baseUserUrl = ""
  private var lastClickTime: Long = 0
  private var androidid = ""
  private var MIN_CLICK_INTERVAL = 3000

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    // Must run before onViewCreated and onDestroyView, because both of them log through logHelper.
    logHelper = LogToFileHelper.getInstance(requireContext())
    // 记录 onCreateView 启动
    logHelper.saveLogToFile("CrashTrack", "1. 进入 onCreateView")

    // attachToRoot is false because the fragment manager adds the returned root to the container
    // itself.
    _binding = FragmentSettingBinding.inflate(inflater, container, false)
    return binding.root
  }

  @SuppressLint("HardwareIds")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)


    // 记录 onViewCreated 成功
    logHelper.saveLogToFile("CrashTrack", "2. 进入 onViewCreated")

    // The device's ANDROID_ID is the key sent to both the register and recover endpoints, and it
    // is also shown on screen.
    androidid = Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID)
    logHelper.saveLogToFile("Navigation", androidid)
    // Tries one specific browser package first. If startActivity throws, for example because that
    // browser is not installed, it retries with no package so the system picks a handler.
    binding.buttonopenpaypay.setOnClickListener {
      val url = "https://paypayfleamarket.yahoo.co.jp/"
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
      intent.setPackage("com.android.chrome")
      try {
        startActivity(intent)
      } catch (e: Exception) {
        intent.setPackage(null)
        startActivity(intent)
      }
    }

    binding.jitandetailtextView1.text =
          "1. ショップ設定： Yahoo!フリマのショップID (pXXXXXXXX) を入力します。\n" +
          "2. データ同期： [同期] をタップし、全商品の概略データを取得します。\n" +
          "3. データ保存： [倉庫へ] をタップし、詳細データをアプリ内の倉庫にバックアップします。\n" +
          "4. 時短出品： Yahoo!フリマ、メルカリ、ラクマへ時短出品が可能です。"

    binding.shopiddetailTextView.text =
          "1. ブラウザでYahoo!フリマを開く\n" +
          "ブラウザ（Chrome等）でYahoo!フリマ公式サイトにアクセスします。\n" +
          "※PayPayフリマアプリ内ではIDを確認できないため、必ずブラウザを使用してください。\n" +
          "2. 自分の出品商品を選択\n" +
          "ご自身が出品している商品をどれか一つタップします。\n" +
          "3. 出品者アイコンをタップ\n" +
          "「出品者」のアイコンまたは名前をタップして、プロフィール（出品一覧）ページに移動します。\n" +
          "4. URLからIDをコピー\n" +
          "表示されたページのURLを確認します。\n" +
          "https://paypayfleamarket.yahoo.co.jp/user/pxxxxxxxx のように\n" +
          "URLの末尾にある「pxxxxxxxx」（user/ 以降の英数字）があなたのショップIDです。この部分をコピーしてアプリに入力してください。\n" +
          "※一度登録したショップIDは変更できません。ご自身のIDであることを正しく確認してください。\n" +
          "※IDを間違えて登録した場合や、登録できない場合は、[お問い合わせ] よりご連絡ください。\n"

    binding.androididView1.text = androidid

    val imageView = view.findViewById<ImageView>(R.id.imageView)
    imageView.setOnClickListener {
      showImageDialog()
    }

    // --- 读取已保存的 ShopID ---
    val shopid = PreferenceHelper.getEditTextValue(requireContext(), "shopid")
    // A saved ID is registered again on every view creation, so the server's current expiry is
    // fetched again and stored.
    if (shopid.isNotEmpty()){
      registerUser(shopid, androidid)
      binding.shopideditText.setText(shopid)
    }

    binding.btnStartSubscription.setOnClickListener {


      // The checkout URL passes the shop ID as its nickname query parameter. Without a saved ID,
      // only a toast is shown.
      if (shopid.isNotEmpty()) {
        val buyUrl = "https://app-server.example/checkout?nickname=$shopid"
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(buyUrl))
        startActivity(intent)
      }
      else {
        showToast("ショップIDを登録してください。")
      }
    }


    // The string stored here by registerUser or recoverSubscription has the form
    // yyyy-MM-dd'T'HH:mm:ss. An empty value shows "期限なし" and starts a recovery attempt.
    val expiresAtTime = PreferenceHelper.getEditTextValue(requireContext(), "expiresAt")
    binding.expiresView1.text = formatToTokyoTime(expiresAtTime)
    checkSubscriptionStatus(expiresAtTime)
    // --- 4. 保存按钮监听 ---
    binding.buttonSavePaypayShopid.setOnClickListener {
      val shopId = binding.shopideditText.text.toString().trim()
      // After a save, the field and button stay locked. The registerUser response later fills in
      // the expiry.
      if (shopId.isNotEmpty()) {
        // 1. 保存在本地，方便 App 显示和逻辑判断
        PreferenceHelper.saveEditTextValue(requireContext(), "shopid", shopId)
        registerUser(shopId, androidid)
        binding.buttonSavePaypayShopid.isEnabled = false
        binding.buttonSavePaypayShopid.text = "登録済み"
        binding.shopideditText.isEnabled = false

        // 2. 初始化抓取参数
        baseUserUrl = "https://paypayfleamarket.yahoo.co.jp/user/$shopId"
        currentPage = 1
        // With hasMorePages false, processUserPage does not request page 2, so only the first page
        // is fetched.
        hasMorePages = false // 只抓取第一页

        // 3. 开始抓取
        Log.d("myapp","１ページ目のみデータ取得: $baseUserUrl")
        // The callback runs on an OkHttp thread after the whole page has been processed. showToast
        // moves the message to the main thread.
        fetchUserPage(currentPage) {
          Log.d("myapp","１ページ目データ取得終了した")
          showToast("１ページ目の商品データ取得しました。")
        }

      }else {
        showToast("ショップIDを入力してください！")
      }
    }

    // The price is requested each time the view is created. The label reads "取得中..." until a
    // response or failure replaces it.
    fetchPriceFromServer()

    binding.btnPrivacyPolicy.setOnClickListener {
      val privacyUrl = "https://app-server.example/privacy"
      val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(privacyUrl))
      startActivity(intent)
    }

    binding.btnOpenGuide.setOnClickListener {
      try {
        logHelper.saveLogToFile("Navigation", "用户从设置页点击了配置指南")
        val guideUrl = "https://app-server.example/#plugins"
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(guideUrl))
        startActivity(intent)
      } catch (e: Exception) {
        logHelper.saveLogToFile("Error", "无法打开配置指南链接: ${e.message}")
        showToast("ブラウザを開けませんでした。")
      }
    }
    // 照片更新
    binding.photoUpdateButton.setOnClickListener {
      // From Android 13 (TIRAMISU) onward, reading images needs READ_MEDIA_IMAGES instead of
      // READ_EXTERNAL_STORAGE.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        requestPermissions(arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES), PERMISSION_REQUEST_CODE)
      } else {
        requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
      }
      // Giving File an empty child name resolves to the Downloads directory itself, so the whole
      // tree below it is scanned.
      val downloadsDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "")
      rescanMediaFolderWithProgress(requireContext(), downloadsDir)
    }
  }

  /**
   * Empty input unlocks the shop ID field and asks the server for a recovery. A parseable value
   * locks the field, and a parse failure unlocks it. The expiry is not compared with the current
   * time.
   */
  private fun checkSubscriptionStatus(isoString: String?) {
    if (isoString.isNullOrEmpty()) {
      binding.buttonSavePaypayShopid.isEnabled = true
      binding.buttonSavePaypayShopid.text = "ショップID登録"
      binding.shopideditText.isEnabled = true
      // 如果本地ExpiresAt为空，尝试从服务器恢复（处理卸载重装）
      recoverSubscription(androidid)
      return
    }
    try {
      val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
      // parse(String) needs only a leading match, so a value followed by fractional seconds or a
      // zone suffix still parses. A malformed value throws and goes to the catch branch.
      val expiryDate = sdf.parse(isoString)
      if (expiryDate != null) {
        // --- 安全检查开始 ---
        mainHandler.post {
          // 如果 Fragment 已经销毁，不要执行 UI 操作
          if (_binding == null || !isAdded) return@post

          binding.buttonSavePaypayShopid.isEnabled = false
          binding.buttonSavePaypayShopid.text = "ショップID登録済み"
          binding.shopideditText.isEnabled = false
        }
      }
    } catch (e: Exception) {
      mainHandler.post {
        // 同样的检查
        if (_binding == null || !isAdded) return@post
        binding.buttonSavePaypayShopid.isEnabled = true
        binding.buttonSavePaypayShopid.text = "ショップID登録"
        binding.shopideditText.isEnabled = true
      }
    }
  }

  /**
   * Sends the Android ID and, when the server answers success=true, stores the returned nickname
   * and expires_at. A non-2xx reply, success=false or a missing body does nothing.
   */
  private fun recoverSubscription(androidId: String) {
    val json = JSONObject().apply { put("android_id", androidId) }
    val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())

    val request = Request.Builder()
          .url("https://app-server.example/api/recover")
          .post(body)
          .build()

    okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
      override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        Log.e("Recover", "復元リクエスト失敗: ${e.message}")
      }

      override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val responseData = response.body?.string()
        if (response.isSuccessful && responseData != null) {
          try {
            val resJson = JSONObject(responseData)
            // optBoolean with a default means a missing or non-boolean "success" counts as
            // failure.
            val success = resJson.optBoolean("success", false)
            if (success) {
              val nickname = resJson.optString("nickname")
              val expiresAt = resJson.optString("expires_at")

              // optString returns an empty string for a missing key, so an empty nickname or
              // expiry can be stored here. requireContext runs on the OkHttp thread and throws if
              // the fragment is detached; the catch below logs that.
              PreferenceHelper.saveEditTextValue(requireContext(), "shopid", nickname)
              PreferenceHelper.saveEditTextValue(requireContext(), "expiresAt", expiresAt)

              mainHandler.post {
                if (_binding != null && isAdded) {
                  AlertDialog.Builder(requireContext())
                    .setTitle("ショップIDを復元しました")
                    .setMessage("設定を反映させるため、アプリを再起動してください。")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                      kotlin.system.exitProcess(0)
                    }.show()
                }
              }
            }
          } catch (e: Exception) {
            Log.e("Recover", "解析エラー: ${e.message}")
          }
        }
      }
    })
  }

  /**
   * Registers the nickname together with the Android ID. Any 2xx response refreshes the stored
   * expiry; other responses show a toast with the server's "error" text.
   */
  private fun registerUser(nickname: String, androidId: String) {
    val json = JSONObject().apply {
      put("nickname", nickname)
      put("android_id", androidId)
    }
    val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json.toString())
    val request = Request.Builder().url("https://app-server.example/api/register").post(body).build()

    okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
      override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        showToast("登録に失敗しました: ${e.message}")
      }

      override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        // The body is read here on the OkHttp thread because string() does I/O and can be consumed
        // only once; the main-thread post uses the copy.
        val responseData = response.body?.string()

        mainHandler.post {
          if (response.isSuccessful && responseData != null) {
            val resJson = JSONObject(responseData)

            // 1. 判定是否为新注册
            val isNewReg = resJson.optString("is_new_registration") == "true"
            if (isNewReg) {
              // 如果是新用户注册，显示欢迎语
              val msg = resJson.optString("message", "完了")
              showToast(msg)
            }

            // 3. 处理UI显示（只要注册成功，就确保显示有效期）
            if (isAdded) {
              // A reply without expires_at stores an empty string. The next startup then shows
              // "期限なし" and tries a recovery.
              val expiresAt = resJson.optString("expires_at")
              // 保存到本地偏好设置，防止下次启动还是旧的
              PreferenceHelper.saveEditTextValue(requireContext(), "expiresAt", expiresAt)
              // 更新 UI（界面已销毁时跳过）
              _binding?.expiresView1?.text = formatToTokyoTime(expiresAt)
              Log.d("Register", "有効期限: ${expiresAt}")
              logHelper.saveLogToFile("Register", "有効期限: ${expiresAt}")
            }
          } else {
            // 非 200 状态码的处理（错误页不是 JSON 时显示通用错误）
            val errorMsg = try {
              // A body that is not JSON makes JSONObject throw a JSONException, which maps to null
              // and then to the generic "サーバーエラー" text.
              if (responseData != null) JSONObject(responseData).optString("error") else null
            } catch (e: JSONException) {
              null
            }
            showToast("エラー: ${errorMsg ?: "サーバーエラー"}")
          }
        }
      }
    })
  }

  /**
   * Input is parsed in the device's default time zone, because sdfInput has none set, and printed
   * in Asia/Tokyo. On a device set to UTC, an input of T00:00:00 prints as 09:00 on the same day.
   */
  private fun formatToTokyoTime(isoString: String?): String {
    if (isoString.isNullOrEmpty()) return "期限なし"
    return try {
      // 解析 yyyy-MM-dd'T'HH:mm:ss 格式的时间
      val sdfInput = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
      val date = sdfInput.parse(isoString)

      // 设置输出格式并强制转为东京时区
      val sdfOutput = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.JAPAN)
      sdfOutput.timeZone = TimeZone.getTimeZone("Asia/Tokyo")

      // parse(String) throws rather than returning null on bad input, so the isoString fallback
      // here mostly serves the catch branch below.
      date?.let { sdfOutput.format(it) } ?: isoString
    } catch (e: Exception) {
      isoString // 解析失败则显示原始字符串
    }
  }

  // 从服务器获取月费价格
  private fun fetchPriceFromServer() {
    // The server returns the label text itself. Network failure, a non-2xx status or a missing
    // body all show the fixed fallback price instead.
    binding.pricelabel.text = "取得中..." // 请求前显示加载中

    val request = Request.Builder()
      .url("https://app-server.example/api/get-price")
      .build()

    okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
      override fun onFailure(call: Call, e: IOException) {
        // 界面销毁后不再更新 UI，防止崩溃
        Log.e("PriceFetch", "价格获取失败: ${e.message}")
        mainHandler.post {
          if (_binding == null || !isAdded) return@post
          binding.pricelabel.text = "¥2,999 / 月" // 失败时兜底显示
        }
      }

      override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including the early return for a non-2xx status.
        response.use {
          if (!response.isSuccessful) {
            mainHandler.post {
              if (_binding == null || !isAdded) return@post
              binding.pricelabel.text = "¥2,999 / 月"
            }
            return
          }

          val priceStr = response.body?.string() ?: "¥2,999 / 月"

          mainHandler.post {
            if (_binding == null || !isAdded) return@post
            // 接口直接返回价格文字
            binding.pricelabel.text = priceStr
          }
        }
      }
    })
  }

  /**
   * Treats each subdirectory of Download/WareHouse as one item. It flags a directory that has no
   * .json file, whose JSON lacks a title or price key in either letter case, or whose JSON does
   * not parse. Because it builds dialogs, it must be called on the main thread.
   */
  private fun scanAndCleanWarehouse() {
    val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    val warehouseDir = File(downloadDir, "WareHouse")

    if (!warehouseDir.exists() || !warehouseDir.isDirectory) {
      showToast("データ倉庫（WareHouse）ディレクトリが見つかりません。")
      return
    }

    // 1. 获取所有子目录（每个目录是一个商品）
    val subDirs = warehouseDir.listFiles { file -> file.isDirectory } ?: return
    var foundIssues = false

    for (dir in subDirs) {
      // When a directory holds several .json files, the first one in listing order is checked, and
      // that order is unspecified.
      val jsonFile = dir.listFiles()?.find { it.name.endsWith(".json", ignoreCase = true) }

      if (jsonFile == null) {
        // 缺少 JSON
        foundIssues = true
        // Every problem directory opens its own dialog right away, so several findings give
        // stacked dialogs, each asking about one directory.
        showDeleteConfirmDialog("JSON欠落", "ディレクトリ [${dir.name}] にJSONファイルが見つかりません。削除しますか？", dir)
      } else {
        try {
          // 2. 解析 JSON 检查字段
          val jsonContent = jsonFile.readText()
          val json = JSONObject(jsonContent)

          // 检查是否包含必要的键
          val hasTitle = json.has("Title") || json.has("title") // 兼容不同大小写
          val hasPrice = json.has("Price") || json.has("price")

          if (!hasTitle || !hasPrice) {
            foundIssues = true
            val missing = mutableListOf<String>()
            if (!hasTitle) missing.add("title")
            if (!hasPrice) missing.add("price")

            showDeleteConfirmDialog("項目欠落", "ディレクトリ [${dir.name}] は必須項目 (${missing.joinToString()}) が欠落しています。削除しますか？", dir)
          }
        } catch (e: Exception) {
          // 3. JSON 解析失败（内容损坏）
          foundIssues = true
          showDeleteConfirmDialog("JSON 破損", "ディレクトリ [${dir.name}] のJSONフォーマットが不正です。削除しますか？", dir)
        }
      }
    }

    if (!foundIssues) {
      showToast("整理が必要なディレクトリはありませんでした。")
    }
  }

  /**
   * The dialog holds only the File reference. The directory is not checked again before deletion.
   */
  private fun showDeleteConfirmDialog(title: String, message: String, targetDir: File) {
    AlertDialog.Builder(requireContext())
      .setTitle(title)
      .setMessage(message)
      .setPositiveButton("削除") { _, _ ->
        if (targetDir.deleteRecursively()) {
          showToast("削除しました: ${targetDir.name}")
        } else {
          showToast("削除に失敗しました。")
        }
      }
      .setNegativeButton("キャンセル", null)
      .show()
  }

  /**
   * Collects .jpg, .jpeg, .png and .webp files, matching the extension in any letter case, from
   * the whole tree. It hands them to MediaScannerConnection in one batch and advances a progress
   * dialog from the per-file callback.
   */
  private fun rescanMediaFolderWithProgress(context: Context, folder: File) {
    if (!folder.exists()) {
      Snackbar.make(requireView(), "フォルダが存在しません。", Snackbar.LENGTH_SHORT).show()
      return
    }

    val imagePaths = folder.walkTopDown()
      .filter { it.isFile && (it.name.endsWith(".jpg", true) || it.name.endsWith(".jpeg", true)
            || it.name.endsWith(".png", true) || it.name.endsWith(".webp", true)) }
      .map { it.absolutePath }
      .toList()

    if (imagePaths.isEmpty()) {
      Snackbar.make(requireView(), "スキャンする写真が見つかりません。", Snackbar.LENGTH_SHORT).show()
      return
    }

    // 进度弹窗
    val progressDialog = android.app.Dialog(context)
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    progressDialog.setContentView(R.layout.dialog_progress) // 简单布局，含进度条和文本
    // The dialog cannot be cancelled, so it closes only through the dismiss on the last scan
    // callback.
    progressDialog.setCancelable(false)
    val progressBar = progressDialog.findViewById<ProgressBar>(R.id.progressBar)
    val progressText = progressDialog.findViewById<TextView>(R.id.progressText)
    progressDialog.show()

    val total = imagePaths.size
    var count = 0

    android.media.MediaScannerConnection.scanFile(context,
      imagePaths.toTypedArray(), null) { path, uri ->
      count++
      val progress = (count * 100) / total
      // Scan callbacks arrive on a scanner thread. When the fragment has no activity, the progress
      // update is skipped.
      val hostActivity = activity ?: return@scanFile
      hostActivity.runOnUiThread {
        if(_binding != null) {
          progressBar.progress = progress
          progressText.text = "写真をスキャン中… $count / $total 枚"
        }
      }
      if (count >= total) {
        requireActivity().runOnUiThread {
          progressDialog.dismiss()
          Snackbar.make(requireView(), "写真更新が完了しました。", Snackbar.LENGTH_SHORT).show()
        }
      }
    }
  }

    // 启动 MediaScanner 扫描文件，并更新 MediaStore 数据库
    private fun scanMediaFiles(context: Context, fileOrDir: File) {
      val filePaths = mutableListOf<String>()
      var count = 0

      // 收集所有 .jpg 文件路径
      for (f in fileOrDir.walk()) {
        if (f.isFile) {
          val path = f.absolutePath
          if (path.endsWith(".jpg")) {
            filePaths.add(path)
          }
        }
      }
      val total = filePaths.size
      if (filePaths.isNotEmpty()) {
        MediaScannerConnection.scanFile(context,
          filePaths.toTypedArray(),
          null) { path, uri ->
          Log.d("MediaScan", "Scanned: $path → $uri")
          // count is updated from the scanner's callback thread. The completion message is posted
          // once count reaches the number of collected paths.
          count++
          if (count >= total) {
            // 全部处理完后通知
            requireActivity().runOnUiThread {
              Snackbar.make(requireView(), "写真更新が完了しました。", Snackbar.LENGTH_SHORT).show()
            }
          }
        }
      } else {
        requireActivity().runOnUiThread {
          Snackbar.make(requireView(), "スキャンする写真ファイルが見つかりませんでした。", Snackbar.LENGTH_SHORT).show()
        }
      }
    }

    private fun showImageDialog() {
      val dialog = Dialog(requireContext())
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
      dialog.setContentView(R.layout.dialog_image_zoom)

      val zoomImageView = dialog.findViewById<ImageView>(R.id.zoomImageView)
      // The dialog shows the same Drawable instance as the on-screen image view, not a copy.
      // Tapping the image dismisses the dialog.
      zoomImageView.setImageDrawable(binding.imageView.drawable) // 使用原图

      zoomImageView.setOnClickListener {
        dialog.dismiss()
      }

      dialog.show()
    }

  /**
   * 获取指定页的用户页面
   * @param page 页码（从1开始）
   * @param onComplete 页面处理完成后的回调
   */
  private fun fetchUserPage(page: Int, onComplete: () -> Unit = {}) {
    // 构建当前页的URL
    val url = if (page == 1) {
      // Page 1 is the bare profile URL. Page n adds ?page=n, so page 2 becomes
      // <baseUserUrl>?page=2.
      baseUserUrl // 第一页不需要page参数
    } else {
      "$baseUserUrl?page=$page" // 后续页添加page参数
    }

    Log.d("Pagination", "正在获取第 $page 页: $url")

    val request = Request.Builder()
      .url(url)
      .build()

    // onComplete runs once on each path: directly on failure, and from finally on any response,
    // including the early return for a non-2xx status.
    okHttpClient.newCall(request).enqueue(object : Callback {
      override fun onFailure(call: Call, e: IOException) {
        showToast("获取第 $page 页失败: ${e.message}")
        onComplete() // 确保回调被调用
      }

      override fun onResponse(call: Call, response: Response) {
        try {
          if (!response.isSuccessful) {
            showToast("获取第 $page 页HTTP错误: ${response.code}")
            response.close()
            return
          }

          // Parsing, saving and the thumbnail downloads all run on this OkHttp thread. With the
          // 3-second pause after each saved item, onComplete waits until every new item is
          // written.
          response.body?.string()?.let { html ->
            // 处理当前页的HTML
            processUserPage(html, page)
          } ?: run {
            showToast("第 $page 页HTML内容为空")
          }
        } finally {
          // 无论成功失败都调用完成回调
          onComplete()
        }
      }
    })
  }

  /**
   * 处理一页用户页面的HTML
   * @param html 页面的HTML内容
   * @param page 当前页码
   */
  private fun processUserPage(html: String, page: Int) {
    try {
      val doc = Jsoup.parse(html)
      // Only the first div with id "itm" is used. Its absence on page 1 means the shop has no
      // listings; on a later page it ends the paging.
      val ItemDiv = doc.select("div#itm").first()
      Log.d("Pagination", "取得页面的div#itm")

      if (ItemDiv == null) {
        if (page == 1) {
          showToast("该用户没有商品")
        } else {
          Log.d("Pagination", "第 $page 页没有商品，停止爬取")
          hasMorePages = false
        }
        return
      }
      processItemsOnPage(ItemDiv)
      // A following page is requested only while hasMorePages is true. The recursive call passes
      // no onComplete, so the caller's callback fires after the first page only.
      if (hasMorePages) {
        // 继续获取下一页（递归调用）
        currentPage++
        fetchUserPage(currentPage)
      }
    } catch (e: Exception) {
      Log.e("Parser", "解析第 $page 页失败", e)
      showToast("解析第 $page 页失败: ${e.message}")
    }
  }

  /**
   * 处理页面中的所有商品
   * @param ItemDiv 商品列表所在的 div 元素
   */
  private fun processItemsOnPage(ItemDiv:Element) {
    // The count covers only items newly written by this call. Items skipped because they are sold
    // out or already saved are not included.
    val sellcount = saveNewUnsoldItems(ItemDiv)
    showToast("保存した商品数: $sellcount")
  }

  /**
   * Can be called from any thread. The toast is posted to the main thread and dropped if the view
   * has been destroyed by then.
   */
  private fun showToast(message: String?) {
    if (message == null) return

    // 不满足条件时直接在 UI 线程内 return，防止闪退
    mainHandler.post {
      if (_binding == null || !isAdded) return@post

      Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
  }

  override fun onDestroyView() {
    logHelper.saveLogToFile("CrashTrack", "12. 界面销毁，释放 Binding")
    super.onDestroyView()
    // _binding is cleared before pending posts are removed. A post that still runs afterwards sees
    // null and returns.
    _binding = null
    mainHandler.removeCallbacksAndMessages(null)
  }
}

/**
 * Saves each new unsold item of one shop page as Download/paypay/z<ID>.json with its thumbnail and
 * returns how many were saved. The Yahoo!フリマ tab's [同期] saves its pages through it too.
 */
internal fun saveNewUnsoldItems(ItemDiv: Element): Int {
  // Creates Download/paypay and its thumbnail folder on each call. mkdirs does nothing when they
  // already exist.
  val downloadDir = File(Environment.getExternalStoragePublicDirectory(
    Environment.DIRECTORY_DOWNLOADS), "paypay")
  val thumbnailDir = File(downloadDir, "thumbnail")

  downloadDir.mkdirs()
  thumbnailDir.mkdirs()

  var sellcount = 0
  // Every anchor inside a div under the item container is a candidate. Anchors whose href has no
  // /item/z part are skipped below.
  val itemElements = ItemDiv.select("div a")
  var i = 0
  for (item in itemElements) {
    i++
    val itemUrl = item.attr("href")
    // Takes the word characters after /item/z: an href ending in /item/zAB12 gives "AB12", which
    // is stored as zAB12.json.
    val itemId = Regex("""/item/z(\w+)""").find(itemUrl)?.groupValues?.get(1) ?: continue
    // An anchor that contains no button is treated as sold out and skipped.
    val isSoldout = item.selectFirst("button") == null;
    if (!isSoldout) {//有按钮，即未售出的商品
      val jsonFile = File(downloadDir, "z$itemId.json")
      // An existing JSON file marks the item as already saved, so later price or title changes on
      // the site are not picked up.
      if (!jsonFile.exists()) {//未售且json不存在，表示新增的商品，处理
        val imgElement = item.selectFirst("img") ?: continue
        val imgUrl = Regex("""https.*?\.jpg""").find(imgElement.attr("src"))?.value ?: continue
        val title = imgElement.attr("alt")
        val priceText = item.selectFirst("p")?.text() ?: ""
        // Keeps only the digits, so "¥1,234" becomes "1234". A missing price paragraph gives an
        // empty string.
        val price = priceText.replace("""[^0-9]""".toRegex(), "")
        val thumbnailFile = File(thumbnailDir, "z${itemId}_01.jpg")
        // This is a blocking download on the current thread. On failure the item is skipped
        // without its JSON, so the next sync tries it again.
        if (!downloadImage(imgUrl, thumbnailFile)) continue
        val data = JSONObject().apply {
          put("Title", title)
          put("Price", price)
          put("ID", "z$itemId")
          put("Ship", "")
          // The timestamp uses the device's locale and default time zone.
          put("IndexTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()).format(Date()))
        }
        Log.d("Download", " z${itemId}: $title")
        // The JSON is indented by 4 spaces, and writeText replaces any file already there.
        val json = data.toString(4)
        jsonFile.writeText(json)
        sellcount++
        // 每个商品之间间隔 3 秒
        Thread.sleep(3000)
      }
    }
  }
  return sellcount
}

/**
 * Streams the URL body into outputFile and returns false on any exception. If the copy fails
 * partway, a partial file can remain; outputStream() truncates it on the next attempt.
 */
fun downloadImage(url: String, outputFile: File): Boolean {
  try {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.inputStream.use { input ->
      outputFile.outputStream().use { output ->
        input.copyTo(output)
      }
    }
    return true
  } catch (e: Exception) {
    Log.e("Download", "Failed: ${e.message}")
    return false
  }
}
