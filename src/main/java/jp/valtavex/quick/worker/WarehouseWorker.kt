/*
 * Runs in the background, per item, to archive a marketplace listing into
 * Download/WareHouse/<folder>. First it copies an already-saved thumbnail there as picture 01,
 * only on the first run attempt. Then it fetches the item page, pulls the description, gallery
 * images and spec table out of the HTML, queues the images with DownloadManager, and writes
 * everything else as <id>.json. A missing ITEM_ID or FOLDER_ID fails the work outright, while a
 * non-2xx page or any fetch or parse error asks WorkManager to retry. Each write takes the
 * MediaStore path on Android Q and later, and plain File calls on older versions.
 */
package jp.valtavex.quick.worker

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.gson.Gson

import java.io.File
import java.io.FileWriter

import jp.valtavex.quick.LogToFileHelper

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Inputs: ITEM_ID and FOLDER_ID are required; TITLE and PRICE are only copied into the JSON and
 * default to empty strings.
 */
class WarehouseWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val logHelper = LogToFileHelper.getInstance(appContext)
    /**
     * A new client with default settings is built for each worker instance; no timeouts are set
     * here.
     */
    private val okHttpClient = OkHttpClient()
    /**
     * Used only to build the thumbnail source path Download/paypay/thumbnail.
     */
    private val marketFolder = "paypay"
    override suspend fun doWork(): Result {
        // 1. 获取输入数据
        val id = inputData.getString("ITEM_ID") ?: return Result.failure()
        // A missing id is treated as permanent, so the result is failure rather than retry.
        val folderId = inputData.getString("FOLDER_ID") ?: return Result.failure()
        val title = inputData.getString("TITLE") ?: ""
        val price = inputData.getString("PRICE") ?: ""

        // Any exception that escapes the steps below becomes a retry, not a failure.
        return try {
            logHelper.saveLogToFile("Worker", "开始后台任务: $id")
            // 先复制缩略图，再访问详情页（只在第一次执行时复制，重试时不再重复）
            if (runAttemptCount == 0) copyThumbnailToWarehouse(id, folderId)
            // 2. 访问与处理

            val url = "https://paypayfleamarket.yahoo.co.jp/item/$id"
            // The thumbnail is copied before the page is fetched, on the first attempt only: on Q
            // and later each copy would insert a new MediaStore entry.
            val success = fetchAndProcess(id, url, title, price, folderId)
            // false means a non-2xx status, an empty body or an exception, so a retry fetches the
            // page again without copying the thumbnail a second time.
            if (success) Result.success() else Result.retry()
        } catch (e: Exception) {
            logHelper.saveErrorLog("Worker", "任务异常: ${e.message}")
            Result.retry()
        }
    }

    private fun fetchAndProcess(
        id: String,
        url: String,
        title: String,
        price: String,
        folderId: String
    ): Boolean {
        val request = Request.Builder()
            .url(url)
            .build()

        return try {
            // execute() blocks until the response arrives. The body is read before the status is
            // checked.
            val response = okHttpClient.newCall(request).execute()
            // 只解析成功（2xx）的页面；错误页不是商品，返回 false 以便重试
            val html = response.body?.string()
            // Exceptions thrown while parsing or saving are caught below and also turn into false.
            // A retry therefore reparses the page and queues every image again.
            if (html != null && response.isSuccessful) {
                parseAndDownload(id, html, title, price, folderId)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
    private fun parseAndDownload(
        itemId: String,
        html: String,
        title: String,
        price: String,
        folderId: String
    ) {
        val doc = Jsoup.parse(html)
        val gson = Gson()
        logHelper.saveLogToFile("Worker", "[$itemId] 开始解析详情...")
        // 写入传入的标题和价格
        val itemDetails = mutableMapOf<String, Any?>()
        // mutableMapOf keeps insertion order, so Gson writes the keys as title, price, IndexTime,
        // detail, optional category, then other.
        itemDetails["title"] = title
        itemDetails["price"] = price
        // 获取当前时间
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
        //写入当前索引的时间
        itemDetails["IndexTime"] =dateFormat.format(java.util.Date())


        // 尝试从 script 标签中提取（描述通常在 JSON 脚本中存放最完整）
        // 全量游标匹配
        var finalDesc = ""
        try {
            val nextDataScript =
                doc.select("script#__NEXT_DATA__").firstOrNull()?.data()

            if (!nextDataScript.isNullOrEmpty()) {
                // The script text is scanned as a raw string and only the first "description" key
                // is used, instead of parsing the whole JSON.
                val searchKey = "\"description\":\""
                // 查找 Key 的位置
                val startIndex = nextDataScript.indexOf(searchKey)
                if (startIndex != -1) {
                    val contentStart = startIndex + searchKey.length
                    var contentEnd = contentStart
                    // 游标移动，寻找未转义的双引号位
                    while (contentEnd < nextDataScript.length) {
                        // The cursor stops at the first quote not directly preceded by a
                        // backslash. If no such quote exists, contentEnd reaches the end and the
                        // rest of the script is taken.
                        if (nextDataScript[contentEnd] == '"' && (contentEnd == 0 || nextDataScript[contentEnd - 1] != '\\')) {
                            break
                        }
                        contentEnd++
                    }

                    // Example: for {"description":"a\"b\nc"} the raw slice is a\"b\nc. Wrapped as
                    // a one-element JSON array and parsed, it becomes a"b, a newline, then c.
                    // Malformed escapes make JSONArray throw, leaving finalDesc empty so the
                    // fallback below runs.
                    val rawContent = nextDataScript.substring(contentStart, contentEnd)

                    // 按 JSON 字符串解码 (\n、\"、\\、\u003E 等)，再去除回车符
                    finalDesc = JSONArray("[\"$rawContent\"]").getString(0)
                        .replace("\r", "")    // 去除回车符
                    logHelper.saveLogToFile("Worker", "[$itemId] 描述提取成功")
                }
            }
        } catch (e: Exception) {
            logHelper.saveErrorLog("Worker", "[$itemId] 脚本解析异常: ${e.message}")
        }

        // 如果脚本中没有描述，回底到旧的 class 搜索逻辑（旧版兼容）
        if (finalDesc.isEmpty()) {
            // Elements are matched by class substring, and text() joins the text of all matches.
            // The div selector is tried only when the paragraph selector yields nothing.
            finalDesc = doc.select("p[class*=ItemDescription__Text]").text().ifEmpty {
                doc.select("div[class*=ItemDescription]").text()
            }
        }

        // The description is stored as a one-element list, or as an empty list when none was
        // found.
        itemDetails["detail"] = if (finalDesc.isNotEmpty()) listOf(finalDesc) else emptyList<String>()
        // 提取其余图片下载处理开始
        val activeDivs = doc.select("div.slick-active.slick-slide")
        logHelper.saveLogToFile("Parser_Debug", "[$itemId] activeDivs 匹配到的数量: ${activeDivs.size}")
        // 跳过前两个元素，提取其余所有大图
        val otherImages = activeDivs.drop(2).mapNotNull { div ->
            // 尝试从 div 下的 img 提取 src
            val imgElement = div.selectFirst("img")
            // Divs without an img are dropped here. An img without src gives an empty string,
            // which the http/.jpg filter removes next.
            imgElement?.attr("src")
        }
        // 合法化处理
        val images = otherImages.filter { it.startsWith("http") && it.endsWith(".jpg") }.distinct()

        // 记录采集结果
        val totalCount = images.size + 1
        // The count includes the thumbnail as picture 01. For example, three gallery images log 4.
        logHelper.saveLogToFile("Pagination", "[$itemId] 下载予定の写真数: $totalCount")
        // 执行下载任务：编号从 02 开始

        if (images.isNotEmpty()) {
            images.forEachIndexed { index, imgUrl ->
                val imgName = "${itemId}_${(index + 2).toString().padStart(2, '0')}.jpg"
                // Only failures while building or enqueuing the request are caught. The transfer
                // itself runs later inside DownloadManager.
                try {
                    // 使用原有的下载函数
                    performDownload(imgUrl, imgName, "WareHouse", folderId)
                } catch (e: Exception) {
                    logHelper.saveErrorLog("Worker", "[$itemId] 下载提交失败: $imgName")
                }
            }
        } else {
            // 如果这里还是空，可能是 HTML 结构已经变了
            logHelper.saveErrorLog("Worker", "[$itemId] 警告：images 列表为空。请检查 Parser_Debug 日志中的 activeDivs 内容")
        }
        // 图片下载结束

        // 记录字典：用于存放商品的详细规格（电池、颜色等）
        val otherMap = mutableMapOf<String, String>()
        // Rows are gathered from every table body on the page.
        val rows = doc.select("table tbody tr")
        for (tr in rows) {
            // Rows without a th, or whose first th has empty text, are skipped.
            val titleKey = tr.select("th").first()?.text() ?: ""
            if (titleKey.isEmpty()) continue
            // The category row becomes a list of its non-blank link texts, for example ["A","B"].
            // If the label repeats, the last row wins, as it does for duplicate keys in otherMap.
            if (titleKey == "カテゴリ") {
                // 3. 处理分类：提取所有的 <a> 标签
                val categoryList = tr.select("td a")
                    .map { it.text().trim() }
                    .filter { it.isNotEmpty() }
                // 存入 details 总表
                itemDetails["category"] = categoryList
            } else {
                // 2. 处理普通参数：KEY -> VALUE
                val cellValue = tr.select("td").first()?.text()?.trim() ?: ""
                // Only the first td is used, trimmed, or an empty string when the row has none.
                otherMap[titleKey] = cellValue
            }
        }
        // 4. 最后将规格 Map 放入总表
        itemDetails["other"] = otherMap
        // 将 Map 转换为 JSON 字符串
        val jsonString = gson.toJson(itemDetails)

        // 执行写入
        val fileDetail = "$itemId.json"
        // Written to Download/WareHouse/<folder>/<id>.json, beside the images.
        saveJsonToDownloads("WareHouse", folderId, fileDetail, jsonString)
    }
    // 解析字段：数组转为字符串列表，否则取字符串值
    private fun parseJsonField(obj: JSONObject, key: String, default: String): Any {
        val value = obj.opt(key)
        return if (value is JSONArray) {
            val list = mutableListOf<String>()
            for (i in 0 until value.length()) {
                list.add(value.optString(i))
            }
            list
        } else {
            obj.optString(key, default)
        }
    }
    // Worker 内部的下载容器
    private fun performDownload(url: String, name: String, subDir: String, idDir: String) {
        // The path is relative to the public Download directory: WareHouse/<folder>/<name>.
        val path = "$subDir/$idDir/$name"
        val request = android.app.DownloadManager.Request(android.net.Uri.parse(url)).apply {
            setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setTitle("ダウンロードします: $name")
            setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, path)
        }
        (applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager).enqueue(request)
    }
    // 辅助函数：复制缩略图到 WareHouse 目录
    private fun copyThumbnailToWarehouse(itemId: String, folderId: String) {
        val downloadDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // 源文件：Download/paypay/thumbnail/ID_01.jpg
        val sourceFile = File(downloadDir, "$marketFolder/thumbnail/${itemId}_01.jpg")
        // A missing source is only logged; the worker carries on to fetch the page.
        if (sourceFile.exists()) {
            val relativePath = "WareHouse/$folderId"
            val fileName = "${itemId}_01.jpg"
            logHelper.saveLogToFile("WorkerCopy", "开始复制缩略图: $fileName 到 $relativePath")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = applicationContext.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/$relativePath")
                    // IS_PENDING=1 keeps the entry hidden from other apps until the copy finishes
                    // and the flag is cleared below.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                // A null uri skips the copy without any log entry.
                val uri = resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)

                uri?.let {
                    try {
                        // If no output stream opens, nothing is written, but the pending flag is
                        // still cleared.
                        resolver.openOutputStream(it)?.use { output ->
                            sourceFile.inputStream().use { input -> input.copyTo(output) }
                        }
                        contentValues.clear()
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        resolver.update(it, contentValues, null, null)
                        // 成功日志
                        android.util.Log.d("WorkerCopy", "MediaStore 复制成功: $fileName")
                    } catch (e: Exception) {
                        logHelper.saveErrorLog("WorkerCopy", "流写入失败: ${e.message}")
                    }
                }
            } else {
                // 传统模式
                try {
                    val targetDir = File(downloadDir, relativePath).apply { if (!exists()) mkdirs() }
                    val destFile = File(targetDir, fileName)
                    // On older versions an existing file of the same name is replaced.
                    sourceFile.copyTo(destFile, overwrite = true)
                    android.util.Log.d("WorkerCopy", "传统 File 复制成功: ${destFile.absolutePath}")
                } catch (e: Exception) {
                    logHelper.saveErrorLog("WorkerCopy", "传统复制失败: ${e.message}")
                }
            }
        } else {
            // 源缩略图不存在
            logHelper.saveLogToFile("WorkerCopy", "源缩略图不存在: ${sourceFile.absolutePath}")
        }
    }
    private fun saveJsonToDownloads(
        subDir: String,
        idDir: String,
        fileName: String,
        json: String
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = applicationContext.contentResolver

            // 配置文件元数据
            val contentValues = android.content.ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/json") // 指定 JSON 类型
                // 存放路径：Download/subDir/idDir
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    "${Environment.DIRECTORY_DOWNLOADS}/$subDir/$idDir"
                )
                // The same pending-then-publish sequence as the thumbnail copy applies here.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            try {
                // If the insert returns null, the method returns silently and no JSON is saved.
                val uri = resolver.insert(collection, contentValues) ?: return
                resolver.openOutputStream(uri)?.use { output ->
                    output.write(json.toByteArray(Charsets.UTF_8))
                }
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
                android.util.Log.d("WorkerJSON", "JSON保存完了 (MediaStore): $fileName")
            } catch (e: Exception) {
                logHelper.saveErrorLog("WorkerJSON", "MediaStore への書き込みに失敗: ${e.message}")
            }
        } else {
            // 传统直接操作 File API 模式（用于 Android 9 及其以下）
            try {
                val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val targetDir = File(File(downloadDir, subDir), idDir)
                if (!targetDir.exists()) targetDir.mkdirs()

                val targetFile = File(targetDir, fileName)
                // FileWriter uses the default charset, while the MediaStore branch encodes UTF-8
                // explicitly.
                FileWriter(targetFile).use { it.write(json) }
                android.util.Log.d("WorkerJSON", "JSON保存完了 (File API): ${targetFile.absolutePath}")
            } catch (e: Exception) {
                logHelper.saveErrorLog("WorkerJSON", "ファイル保存失敗: ${e.message}")
            }
        }
    }
}
