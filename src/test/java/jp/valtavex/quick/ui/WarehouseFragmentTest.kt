/*
 * Robolectric tests for the warehouse screen of MainActivity, driven from files written straight
 * into TestDevice.downloads. Each test seeds WareHouse/<id> folders with seed, then launches the
 * activity with open, which waits until the list's adapter exists. The tests then press buttons,
 * confirm dialogs and tap rows, and check the results: rows read back as title plus price text,
 * toasts, the clipboard and the next started intent. The stored preferences "expiresAt",
 * "is_subscribed" and "last_download_id" steer selection and the subscription check.
 * TestDevice.setUp and TestDevice.tearDown bracket every test, so files and preferences do not
 * carry over.
 */
package jp.valtavex.quick.ui

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import jp.valtavex.quick.MainActivity
import jp.valtavex.quick.R
import jp.valtavex.quick.TestDevice
import jp.valtavex.quick.TestDevice.click
import jp.valtavex.quick.TestDevice.row
import jp.valtavex.quick.TestDevice.tapRow
import jp.valtavex.quick.ui.DetailDialog.DetailDialogFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WarehouseFragmentTest {
    /**
     * Taken from TestDevice.setUp before each test; used here for the clipboard service and the
     * package manager.
     */
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = TestDevice.setUp()
    }

    @After
    fun tearDown() = TestDevice.tearDown()

    /** A warehouse folder as WarehouseWorker leaves it. */
    private fun seed(id: String, title: String, price: String, vararg files: String): File {
        // Each item lives in WareHouse/<id> under the test downloads folder; mkdirs also creates
        // the missing parents.
        val folder = File(TestDevice.downloads, "WareHouse/$id").apply { mkdirs() }
        // Writes the item JSON. The first "detail" entry holds two lines, and the publish test
        // expects the clipboard to hold the title followed by those lines ("A\n説明1\n説明2"). The
        // "other" map carries the shipping method that the row shows.
        File(folder, "$id.json").writeText(JSONObject().put("title", title).put("price", price)
            .put("detail", JSONArray().put("説明1\n説明2")).put("other", JSONObject().put("配送の方法", "ゆうパケット")).toString())
        // Each extra file holds its own name as content, because the tests only look at file names
        // and counts.
        files.forEach { File(folder, it).writeText(it) }
        return folder
    }

    /**
     * The adapter is set only after the folders have loaded, and rows reads it with !!, so every
     * test waits here first.
     */
    private fun open(): MainActivity = TestDevice.launch().get().also { TestDevice.waitFor { it.findViewById<RecyclerView>(R.id.recyclerView).adapter != null } }

    /**
     * One string per adapter position, formed from the title text and the price text. For example,
     * title "A" and price 100 give "A¥100".
     */
    private fun rows(activity: MainActivity) = (0 until activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount).map {
        row(activity, it).let { v -> v.findViewById<TextView>(R.id.title).text.toString() + v.findViewById<TextView>(R.id.price).text }
    }

    /**
     * Presses OK on the newest dialog, then idles so that the click's work finishes before the
     * test asserts.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestDevice.idle()
    }

    @Test
    fun loadsFoldersWithPhotoCountShippingAndListingIcons() {
        // The jpg names are out of order and mixed with an xml file. The row counts 3 photos, so
        // the xml is not counted as a photo; it is the file whose name picks that row's listing
        // icon.
        seed("z1", "B", "500", "z1_02.jpg", "z1_01.jpg", "z1_03.jpg", "mercari.xml")
        seed("z2", "A", "100", "rakuma.xml")
        // A folder without an <id>.json is not loaded: the toast reports 2 rows, not 3.
        File(TestDevice.downloads, "WareHouse/empty").mkdirs()
        val activity = open()
        assertTrue(TestDevice.toasts().contains("データ倉庫に 2 行のデータがあります。"))
        assertEquals("This is Data WareHouse Fragment", activity.findViewById<TextView>(R.id.text_dashboard).text)
        // The default order is price ascending, so B¥500 sits at index 1.
        assertEquals(listOf("A¥100", "B¥500"), rows(activity))
        val b = row(activity, 1)
        assertEquals("写真 3 枚", b.findViewById<TextView>(R.id.image_count).text)
        assertEquals("ゆうパケット", b.findViewById<TextView>(R.id.shipping).text)
        assertEquals(R.drawable.icon_mercari, shadowOf(b.findViewById<ImageView>(R.id.mercari).drawable).createdFromResId)
        assertEquals(R.drawable.icon_no_rakuma, shadowOf(b.findViewById<ImageView>(R.id.rakuma).drawable).createdFromResId)
        assertEquals(R.drawable.icon_rakuma, shadowOf(row(activity, 0).findViewById<ImageView>(R.id.rakuma).drawable).createdFromResId)
    }

    @Test
    fun sortButtonsSwitchModeOrToggleOrderWithTieBreaks() {
        seed("z1", "A", "500")
        seed("z2", "B", "abc")
        seed("z3", "C", "500")
        seed("z4", "A", "100")
        val activity = open()
        // Price ascending at first; "abc" counts as 0, equal prices by title.
        assertEquals(listOf("B¥abc", "A¥100", "A¥500", "C¥500"), rows(activity))
        // Pressing the active mode's button again reverses the price order. The tie stays A then
        // C, because the title tie-break is not reversed.
        click(activity, R.id.btnSortPrice)
        assertEquals(listOf("A¥500", "C¥500", "A¥100", "B¥abc"), rows(activity))
        // Switching to title sorts ascending. The two "A" rows tie, and ¥100 comes before ¥500 by
        // price.
        click(activity, R.id.btnSortTitle)
        assertEquals(listOf("A¥100", "A¥500", "B¥abc", "C¥500"), rows(activity))
        // Pressing title again reverses the titles to C, B, A. The A rows still show 100 before
        // 500, so the tie-break keeps its own direction.
        click(activity, R.id.btnSortTitle)
        assertEquals(listOf("C¥500", "B¥abc", "A¥100", "A¥500"), rows(activity))
    }

    @Test
    fun lastDownloadedItemIsSelectedOnce() {
        seed("z1", "A", "1")
        seed("z2", "B", "2")
        val activity = open()
        // As after [倉庫へ] on the Yahoo!フリマ tab.
        TestDevice.openTab(activity, R.id.navigation_paypayfleamarket)
        PreferenceHelper.saveEditTextValue(activity, "last_download_id", "z2")
        TestDevice.openTab(activity, R.id.navigation_warehouse)
        // The id is cleared once it has been used, so the highlight happens only once.
        TestDevice.waitFor { PreferenceHelper.getEditTextValue(activity, "last_download_id") == "" }
        // Index 1 is z2 (B¥2 in price order), the stored id; only that row shows the overlay.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById<View>(R.id.selectedOverlay).visibility)
        assertEquals(View.GONE, row(activity, 0).findViewById<View>(R.id.selectedOverlay).visibility)
    }

    @Test
    fun searchFiltersByTitleAndEmptyKeywordShowsAll() {
        seed("z1", "花柄ワンピース", "1")
        seed("z2", "スニーカー", "2")
        val activity = open()
        // The keyword matches part of the title, so "ワンピ" keeps only the dress.
        search(activity, "ワンピ")
        assertEquals(listOf("花柄ワンピース¥1"), rows(activity))
        // An empty keyword drops the filter and brings both rows back.
        search(activity, "")
        assertEquals(2, rows(activity).size)
    }

    private fun search(activity: MainActivity, keyword: String) {
        click(activity, R.id.btnSearch)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's input is found by walking its view tree, and the first EditText found
        // receives the keyword.
        editText(dialog.window!!.decorView)!!.setText(keyword)
        confirm()
    }

    /**
     * Depth-first search in child order; returns null when the tree has no EditText.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun actionsNeedSelectionAndDeleteRemovesFolderAfterConfirmation() {
        val folder = seed("z1", "A", "1")
        seed("z2", "B", "2")
        val activity = open()
        for (button in listOf(R.id.btnDeleteLocal, R.id.btnDetail, R.id.btnPublishMercari)) click(activity, button)
        // With nothing selected, each of the three buttons gives the same "select an item" toast,
        // so it is shown exactly 3 times.
        assertEquals(3, TestDevice.toasts().count { it == "商品を選択してください。" })
        tapRow(activity, 0)
        click(activity, R.id.btnDeleteLocal)
        confirm()
        // Deletion runs only after OK and completes asynchronously, so the test polls until the
        // list shrinks to the unselected row.
        TestDevice.waitFor { rows(activity) == listOf("B¥2") }
        assertFalse(folder.exists())
    }

    @Test
    fun detailOpensTheSelectedFolder() {
        seed("z1", "A", "1")
        seed("z2", "B", "2")
        val activity = open()
        tapRow(activity, 1)
        click(activity, R.id.btnDetail)
        // The detail dialog is looked up by its tag in the current fragment's parent manager. Row
        // 1 is "B", so its title shows "B".
        val dialog = TestDevice.currentFragment(activity).parentFragmentManager.findFragmentByTag("DetailDialog") as DetailDialogFragment
        assertEquals("B", dialog.binding.titleTextView.text)
    }

    @Test
    fun publishingWithoutSubscriptionSendsNothing() {
        seed("z1", "A", "1", "z1_01.jpg")
        // An expiry date in the past counts as not subscribed. Publishing then stops at the
        // subscription toast: no activity is started and nothing is copied.
        PreferenceHelper.saveEditTextValue(RuntimeEnvironment.getApplication(), "expiresAt", "2020-01-01T00:00:00")
        val activity = open()
        tapRow(activity, 0)
        click(activity, R.id.btnPublishMercari)
        assertTrue(TestDevice.toasts().contains("この機能はサブスクリプション登録後にご利用いただけます。"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse((context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())
    }

    @Test
    fun publishingBehindTheCheckSharesTextAndPhotosWithTheMarketplaceApp() {
        seed("z1", "A", "1", "z1_02.jpg", "z1_01.jpg")
        // An expiry date in the future passes the subscription check.
        PreferenceHelper.saveEditTextValue(RuntimeEnvironment.getApplication(), "expiresAt", "2099-01-01T00:00:00")
        val mercari = ComponentName("com.kouzoh.mercari", "com.kouzoh.mercari.Share")
        // Registers a package activity that accepts ACTION_SEND_MULTIPLE for image/jpeg, so that
        // the share intent resolves. The other two apps have no such entry, and their buttons give
        // the "not installed" toasts below.
        shadowOf(context.packageManager).addActivityIfNotPresent(mercari)
        shadowOf(context.packageManager).addIntentFilterForActivity(mercari, IntentFilter(Intent.ACTION_SEND_MULTIPLE).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("image/jpeg")
        })
        val activity = open()
        tapRow(activity, 0)
        click(activity, R.id.btnPublishMercari)
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("A\n説明1\n説明2", clip.getItemAt(0).text)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.action)
        assertEquals("com.kouzoh.mercari", intent.`package`)
        // The photos are shared as FileProvider content URIs, sorted by file name. z1_01 comes
        // before z1_02 even though the files were created in the reverse order.
        val uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.toString() }
        assertEquals(listOf("z1_01.jpg", "z1_02.jpg").map { "content://jp.valtavex.quick.fileprovider/download/WareHouse/z1/$it" }, uris)

        click(activity, R.id.btnPublishRakuma)
        assertTrue(TestDevice.toasts().contains("ラクマアプリがインストールされていません。"))
        // The Play status alone is enough too.
        PreferenceHelper.saveEditTextValue(activity, "expiresAt", "")
        context.getSharedPreferences("HayaikuPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_subscribed", true).commit()
        click(activity, R.id.btnPublishPaypay)
        assertTrue(TestDevice.toasts().contains("Yahoo!フリマアプリがインストールされていません。"))
    }
}
