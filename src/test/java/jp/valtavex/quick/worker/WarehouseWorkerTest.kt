/*
 * Tests for WarehouseWorker, run once through TestListenableWorkerBuilder. For each item id, the
 * tests check what ends up in WareHouse/<id>: the JSON with title, price, IndexTime, detail,
 * category and other, a copied thumbnail, and the DownloadManager requests for the remaining
 * photos. Missing input gives failure, while an unreachable network or a not-found page gives
 * retry and writes no JSON.
 */
package jp.valtavex.quick.worker

import android.app.DownloadManager
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import java.io.File
import jp.valtavex.quick.TestDevice
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WarehouseWorkerTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = TestDevice.setUp()
    }

    /** The work's first run: WorkManager counts attempts from 0 (the builder's default is 1). */
    private fun run(vararg input: Pair<String, String>): Result = runBlocking {
        // doWork is called inside runBlocking, so the test has the worker's Result before it
        // asserts.
        TestListenableWorkerBuilder<WarehouseWorker>(context).setInputData(workDataOf(*input)).setRunAttemptCount(0)
            .build().doWork()
    }

    /**
     * Uses the same value for the item and the folder id, with a fixed title and price.
     */
    private fun runItem(id: String) = run("ITEM_ID" to id, "FOLDER_ID" to id, "TITLE" to "t-$id", "PRICE" to "100")

    /**
     * Reads the JSON the worker wrote; it throws if the file is missing.
     */
    private fun json(id: String) = JSONObject(File(TestDevice.downloads, "WareHouse/$id/$id.json").readText())

    private fun strings(array: JSONArray) = (0 until array.length()).map { array.getString(it) }

    /** File names the DownloadManager requests point at, in request order. */
    private fun downloads(): List<String> {
        val dm = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Request ids run on across tests, so the requests are found by id.
        return (0L..10_000L).asSequence().mapNotNull { dm.getRequest(it) }.take(dm.requestCount)
            .map { shadowOf(it).destination.path!!.substringAfter("Download/") }.toList()
    }

    @Test
    fun fetchesItemPageIntoItsWarehouseFolder() {
        // A thumbnail already in paypay/thumbnail becomes photo 01 of the folder, as its copied
        // content shows. Only photos 02 and 03 are then requested from DownloadManager.
        val thumbnail = File(TestDevice.downloads, "paypay/thumbnail/z1001_01.jpg")
        thumbnail.parentFile!!.mkdirs()
        thumbnail.writeText("thumbnail")

        assertEquals(Result.success(), run("ITEM_ID" to "z1001", "FOLDER_ID" to "z1001", "TITLE" to "花柄ワンピース", "PRICE" to "2980"))

        assertEquals("thumbnail", File(TestDevice.downloads, "WareHouse/z1001/z1001_01.jpg").readText())
        val json = json("z1001")
        assertEquals("花柄ワンピース", json.getString("title"))
        assertEquals("2980", json.getString("price"))
        // IndexTime has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(json.getString("IndexTime").matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""")))
        // The description keeps its line breaks, and "<注意>" comes back with literal angle
        // brackets.
        assertEquals("春物の花柄ワンピースです。\n着用2回、目立った汚れはありません。\n<注意> ペット・喫煙者なし",
            json.getJSONArray("detail").getString(0))
        assertEquals(listOf("レディース", "トップス", "Tシャツ/カットソー(半袖/袖なし)"), strings(json.getJSONArray("category")))
        assertEquals("ゆうパケット", json.getJSONObject("other").getString("配送の方法"))
        assertEquals(listOf("WareHouse/z1001/z1001_02.jpg", "WareHouse/z1001/z1001_03.jpg"), downloads())
    }

    @Test
    fun photosKeepOnlyDistinctJpgUrlsAfterTheFirstTwoSlides() {
        assertEquals(Result.success(), runItem("z1003"))
        // Slides: clone, 1, 2, a .png poster, 2 again, 5.
        assertEquals(listOf("WareHouse/z1003/z1003_02.jpg", "WareHouse/z1003/z1003_03.jpg"), downloads())
        assertEquals(listOf("家電・スマホ・カメラ", "スマートフォン/携帯電話", "Androidケース"), strings(json("z1003").getJSONArray("category")))
        // The category row goes into the "category" array, not into "other".
        assertTrue(!json("z1003").getJSONObject("other").has("カテゴリ"))
    }

    @Test
    fun descriptionFallsBackToTheClassSelectorWithoutScriptData() {
        assertEquals(Result.success(), runItem("z1004"))
        // The item page has no __NEXT_DATA__ script, so the text comes from the description
        // paragraph.
        assertEquals("数回履きました。 箱はありません。", json("z1004").getJSONArray("detail").getString(0))
    }

    @Test
    fun missingInputFailsAndUnreachableOrErrorPageRetries() {
        // A missing ITEM_ID or FOLDER_ID gives failure, not retry.
        assertEquals(Result.failure(), run("FOLDER_ID" to "z1001"))
        assertEquals(Result.failure(), run("ITEM_ID" to "z1001"))
        // An unreachable network gives retry, and nothing is written.
        assertEquals(Result.retry(), TestDevice.offline { runItem("z1001") })
        assertTrue(!File(TestDevice.downloads, "WareHouse/z1001/z1001.json").exists())
        // The site's not-found page is no item.
        assertEquals(Result.retry(), runItem("z9999"))
        assertTrue(!File(TestDevice.downloads, "WareHouse/z9999/z9999.json").exists())
    }
}
