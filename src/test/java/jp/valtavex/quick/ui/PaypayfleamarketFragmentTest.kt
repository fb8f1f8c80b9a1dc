/*
 * Tests the paypay tab. seed writes items straight into Downloads/paypay as JSON plus a thumbnail,
 * open launches the activity and switches to the tab, and rows are read through TestDevice.row,
 * which lays the list out tall enough to bind each one. Sync, warehouse transfer and delete are
 * driven through their buttons, and StubServers records each request; setUp clears that record so
 * a test sees only its own requests. Replies come on other threads, so those tests wait with
 * waitFor or waitForToast rather than a single idle.
 */
package jp.valtavex.quick.ui

import android.content.DialogInterface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import jp.valtavex.quick.MainActivity
import jp.valtavex.quick.R
import jp.valtavex.quick.TestDevice
import jp.valtavex.quick.TestDevice.click
import jp.valtavex.quick.TestDevice.row
import jp.valtavex.quick.TestDevice.tapRow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class PaypayfleamarketFragmentTest {
    /**
     * Resolved on each use, so it follows the storage root that the current setUp configures.
     */
    private val paypay get() = File(TestDevice.downloads, "paypay")

    @Before
    fun setUp() {
        TestDevice.setUp()
        StubServers.requests.clear()
    }

    @After
    fun tearDown() = TestDevice.tearDown()

    /** Saves an item as settingFragment does: z<ID>.json and its thumbnail. */
    private fun seed(id: String, title: String, price: String, indexTime: String = "2026-12-01 10:00:00") {
        File(paypay, "thumbnail").mkdirs()
        // Keys here are capitalised (Title, Price, ID, Ship, IndexTime), whereas the warehouse
        // JSON read in the transfer test uses lowercase title and price.
        File(paypay, "$id.json").writeText(JSONObject().put("Title", title).put("Price", price).put("ID", id)
            .put("Ship", "").put("IndexTime", indexTime).toString(4))
        File(paypay, "thumbnail/${id}_01.jpg").writeText("jpg")
    }

    private fun open(): MainActivity {
        val activity = TestDevice.launch().get()
        TestDevice.openTab(activity, R.id.navigation_paypayfleamarket)
        return activity
    }

    /**
     * Reads every title in adapter order, binding each row by the tall layout in row.
     */
    private fun titles(activity: MainActivity): List<String> = (0 until count(activity)).map {
        row(activity, it).findViewById<TextView>(R.id.title).text.toString()
    }

    private fun count(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    @Test
    fun listsSavedItemsWithIndexBarAndViewModelText() {
        seed("z1", "りんご", "300", "2026-12-03 09:00:00")
        seed("z2", "Apple", "120")
        val activity = open()
        val row = row(activity, 0)
        assertEquals("りんご", row.findViewById<TextView>(R.id.title).text)
        assertEquals("¥300", row.findViewById<TextView>(R.id.price).text)
        assertEquals("2026-12-03 09:00:00", row.findViewById<TextView>(R.id.indextime).text)
        assertEquals("z1", row.findViewById<TextView>(R.id.item_id).text)
        assertEquals("This is paypayfleamarket Fragment", activity.findViewById<TextView>(R.id.text_dashboard).text)
        val bar = activity.findViewById<LinearLayout>(R.id.indexBar)
        // The bar lists the titles' first characters in the order of the rows, here り then A.
        assertEquals(listOf("り", "A"), (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun indexBarTapScrollsToFirstTitleWithThatCharacter() {
        (0 until 30).forEach { seed("z%02d".format(it), (if (it < 10) "A" else "B") + it, "1") }
        val activity = open()
        (activity.findViewById<LinearLayout>(R.id.indexBar).getChildAt(1) as TextView).performClick()
        TestDevice.idle()
        val layout = activity.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        assertEquals(10, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun sortButtonsToggleOrderWithTieBreaksAndUnparseablePrices() {
        seed("z1", "B", "500", "2026-12-02 00:00:00")
        seed("z2", "A", "abc", "2026-12-01 00:00:00")
        seed("z3", "C", "500", "2026-12-01 00:00:00")
        seed("z4", "A", "100", "2026-12-03 00:00:00")
        val activity = open()
        // Title ascending: the two A rows tie on title, and the row with ID z2 is expected first.
        click(activity, R.id.btnSortTitle)
        assertEquals(listOf("A", "A", "B", "C"), titles(activity))
        assertEquals("z2", row(activity, 0).findViewById<TextView>(R.id.item_id).text)
        // A second tap on the same button reverses the order.
        click(activity, R.id.btnSortTitle)
        assertEquals(listOf("C", "B", "A", "A"), titles(activity))
        // Traced: z2 counts as 0, then z4 at 100, then z1 and z3 at 500.
        click(activity, R.id.btnSortPrice)
        // "abc" counts as 0; equal prices by title.
        assertEquals(listOf("A", "A", "B", "C"), titles(activity))
        click(activity, R.id.btnSortPrice)
        assertEquals(listOf("C", "B", "A", "A"), titles(activity))
        // Index time from earliest: z2 and z3 share the earliest time, z1 is next and z4 last,
        // which gives A, C, B, A.
        click(activity, R.id.btnSortStatus)
        // Equal index times by price: "abc" (0) before 500.
        assertEquals(listOf("A", "C", "B", "A"), titles(activity))
        click(activity, R.id.btnSortStatus)
        assertEquals(listOf("A", "B", "C", "A"), titles(activity))
    }

    @Test
    fun syncFetchesEveryPageOfTheShopAndReloads() {
        // The shop ID is stored before launch, as the settings tab stores it.
        PreferenceHelper.saveEditTextValue(RuntimeEnvironment.getApplication(), "shopid", "p12345678")
        val activity = open()
        click(activity, R.id.btnRefresh)
        TestDevice.waitForToast("同期完了：新しい商品 3 件を保存しました。", 60)
        // Pages are requested in sequence, the first without a page parameter. Only requests
        // containing /user/ are compared, so thumbnail and other calls are left out.
        assertEquals(listOf("GET paypayfleamarket.yahoo.co.jp/user/p12345678",
            "GET paypayfleamarket.yahoo.co.jp/user/p12345678?page=2",
            "GET paypayfleamarket.yahoo.co.jp/user/p12345678?page=3"),
            StubServers.requests.filter { "/user/" in it })
        // Only three item files result from all pages; z1002, treated as sold in the settings
        // test, is not saved.
        assertEquals(setOf("z1001.json", "z1003.json", "z1004.json"), paypay.list()!!.filter { it.endsWith(".json") }.toSet())
        // The list reloads after the sync, so the new items appear as rows without reopening the
        // tab.
        assertEquals(3, count(activity))
    }

    @Test
    fun syncNeedsShopIdAndReportsFailedPage() {
        val activity = open()
        click(activity, R.id.btnRefresh)
        // With no shop ID stored, refresh stops at this toast.
        assertTrue(TestDevice.toasts().contains("ショップIDを登録してください。"))
        // With this ID the first page request fails, yet the sync still finishes and reports zero
        // saved.
        PreferenceHelper.saveEditTextValue(activity, "shopid", "p00000000")
        click(activity, R.id.btnRefresh)
        TestDevice.waitForToast("1 ページ目の取得に失敗しました")
        TestDevice.waitForToast("同期完了：新しい商品 0 件を保存しました。")
    }

    @Test
    fun warehouseSendsSelectedItemsOneAfterAnother() {
        seed("z1001", "花柄ワンピース Mサイズ", "2980")
        seed("z1003", "Androidケース 手帳型", "1200")
        seed("z1004", "スニーカー 27cm", "4500")
        val activity = open()
        tapRow(activity, 0)
        tapRow(activity, 2)
        tapRow(activity, 2)
        // Taps on rows 0, 2, 2 and 1: the second tap on row 2 deselects it, leaving rows 0 and 1
        // selected.
        tapRow(activity, 1)
        assertEquals(android.view.View.VISIBLE,
            row(activity, 0).findViewById<android.view.View>(R.id.selectedOverlay).visibility)
        click(activity, R.id.btnWarehouse)
        val first = File(TestDevice.downloads, "WareHouse/z1001/z1001.json")
        val second = File(TestDevice.downloads, "WareHouse/z1003/z1003.json")
        TestDevice.waitFor { first.exists() }
        // Items are sent one at a time: after the first folder appears, the second is still
        // missing.
        assertFalse(second.exists())
        // Moving the main looper three seconds ahead releases the next transfer.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        TestDevice.waitFor { second.exists() }
        assertEquals("花柄ワンピース Mサイズ", JSONObject(first.readText()).getString("title"))
        assertEquals("jpg", File(first.parentFile, "z1001_01.jpg").readText())
        assertEquals("1200", JSONObject(second.readText()).getString("price"))
        // Row 2 was deselected, so its item never reaches the warehouse.
        assertFalse(File(TestDevice.downloads, "WareHouse/z1004").exists())
        // After the last transfer, the ID of the last item sent is stored.
        TestDevice.waitFor { PreferenceHelper.getEditTextValue(activity, "last_download_id") == "z1003" }
    }

    @Test
    fun deleteRemovesSelectedItemsAfterConfirmation() {
        seed("z1", "A", "1")
        seed("z2", "B", "2")
        val activity = open()
        click(activity, R.id.btnDeleteLocal)
        assertTrue(TestDevice.toasts().contains("商品を選択してください。"))
        click(activity, R.id.btnWarehouse)
        // Delete and warehouse both refuse with the same toast when nothing is selected; the count
        // of two shows each showed it once.
        assertEquals(2, TestDevice.toasts().count { it == "商品を選択してください。" })
        tapRow(activity, 0)
        click(activity, R.id.btnDeleteLocal)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestDevice.idle()
        assertFalse(File(paypay, "z1.json").exists())
        assertFalse(File(paypay, "thumbnail/z1_01.jpg").exists())
        assertEquals(listOf("B"), titles(activity))
    }
}
