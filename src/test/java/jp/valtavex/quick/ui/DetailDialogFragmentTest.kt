/*
 * Tests the item detail dialog that the warehouse tab opens. setUp writes one item folder,
 * WareHouse/z1 under Downloads, with a JSON file and three photo files. Each test launches the
 * activity, waits for the one-row list, selects that row and taps btnDetail, then finds the dialog
 * by its tag in the current tab's fragment manager. The checks read the dialog's binding and
 * category spinners, the storage access mode set through AppOpsManager, the mercari.xml written
 * beside the item, and the intents recorded by the shadow application.
 */
package jp.valtavex.quick.ui

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import jp.valtavex.quick.MainActivity
import jp.valtavex.quick.R
import jp.valtavex.quick.TestDevice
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class DetailDialogFragmentTest {
    private lateinit var context: Context
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored field, because recreate replaces the activity that the
     * controller holds.
     */
    private val activity: MainActivity get() = controller.get()
    private lateinit var folder: File

    @Before
    fun setUp() {
        context = TestDevice.setUp()
        // The folder name and the JSON file's base name both match the item ID z1, which the
        // FileProvider URI test expects in its path.
        folder = File(TestDevice.downloads, "WareHouse/z1").apply { mkdirs() }
        // The title holds a line break and detail is an array. The display test expects only the
        // title's first line, both as the title and at the head of the description, followed by
        // each detail line.
        File(folder, "z1.json").writeText(JSONObject().put("title", "文庫本セット\n5冊").put("price", "800")
            .put("detail", JSONArray().put("まとめ売りです。\n状態は良好です。"))
            .put("category", JSONArray().put("本・音楽・ゲーム").put("本"))
            .put("other", JSONObject().put("配送の方法", "ゆうメール")).toString())
        listOf("z1_01.jpg", "z1_02.jpg", "z1_03.jpg").forEach { File(folder, it).writeText("jpg") }
    }

    @After
    fun tearDown() = TestDevice.tearDown()

    /** Opens the dialog as the warehouse tab does: select the item, then 詳細. */
    private fun openDialog(): DetailDialogFragment = tapDetail()!!

    private fun tapDetail(): DetailDialogFragment? {
        controller = TestDevice.launch()
        // The list loads on its own after launch, so the test waits until the adapter holds the
        // single seeded item before tapping it.
        TestDevice.waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
        TestDevice.tapRow(activity, 0)
        // The row must be selected first, because btnDetail acts on the selected item.
        TestDevice.click(activity, R.id.btnDetail)
        // Returns null rather than failing when no dialog opened; the broken-JSON test relies on
        // this.
        return shownDialog()
    }

    /**
     * The dialog sits on the current tab's parent fragment manager under the tag DetailDialog. The
     * cast yields null when no fragment has that tag.
     */
    private fun shownDialog() =
        TestDevice.currentFragment(activity).parentFragmentManager.findFragmentByTag("DetailDialog") as DetailDialogFragment?

    private fun allFilesAccess(mode: Int) = shadowOf(context.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName, mode)

    private fun choose(spinner: Spinner, text: String) {
        // The entry is matched by its text, not its position. first throws if no entry matches,
        // which fails the test.
        val position = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == text }
        spinner.setSelection(position)
        // The idle lets the selection listener fill or hide the levels below before the next
        // spinner is read.
        TestDevice.idle()
    }

    private fun entries(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    @Test
    fun showsTitleDescriptionCategoryShippingAndPhotos() {
        val binding = openDialog().binding
        assertEquals("文庫本セット", binding.titleTextView.text)
        assertEquals("文庫本セット\nまとめ売りです。\n状態は良好です。", binding.descriptionTextView.text)
        assertEquals("カテゴリ:[\"本・音楽・ゲーム\",\"本\"]", binding.categoryView.text)
        assertEquals("配送：ゆうメール", binding.shipView.text)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(binding.itemImage1, binding.itemImage2, binding.itemImage3).map { it.visibility })
        assertEquals(11, binding.shippingSpinner.adapter.count)
    }

    @Test
    fun dialogIsRecreatedWithItsItem() {
        openDialog()
        // Recreation rebuilds the dialog from saved state, and the title check shows it reloads
        // the same item.
        controller.recreate()
        TestDevice.idle()
        assertEquals("文庫本セット", shownDialog()!!.binding.titleTextView.text)
    }

    @Test
    fun folderWithoutOneReadableJsonClosesWithToast() {
        // A second JSON in the folder means the item no longer has exactly one JSON, so tapping
        // the row and btnDetail opens nothing.
        File(folder, "z1_copy.json").writeText("{}")
        assertNull(tapDetail())
        assertTrue(TestDevice.toasts().contains("JSONファイルが見つからない、または複数存在します"))
        // The item's JSON broken after the list was loaded, as an editor opened by the JSON button may leave it.
        File(folder, "z1_copy.json").delete()
        File(folder, "z1.json").writeText("{\"title\": ")
        // The list is already loaded, so this tap shows the dialog reads the JSON again when 詳細 is
        // pressed rather than reusing what the list read.
        TestDevice.click(activity, R.id.btnDetail)
        assertNull(shownDialog())
        assertTrue(TestDevice.toasts().any { it.startsWith("JSONファイルを読み込めません") })
    }

    @Test
    fun categorySpinnersShowEachLevelsChildren() {
        val dialog = openDialog()
        // One spinner per category depth, with index 0 as the top level.
        val levels = dialog.categorySpinners
        assertEquals("選択してください", entries(levels[0])[0])
        choose(levels[0], "本・音楽・ゲーム")
        // Each level lists the placeholder first, then the children of the entry chosen above it.
        assertEquals(listOf("選択してください", "本", "テレビゲーム"), entries(levels[1]))
        choose(levels[1], "本")
        choose(levels[2], "文学/小説")
        assertEquals(listOf("選択してください", "日本文学", "海外文学"), entries(levels[3]))
        assertEquals(View.VISIBLE, levels[3].visibility)
        // The placeholder hides every level below it.
        choose(levels[1], "選択してください")
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), levels.take(4).map { it.visibility })
        // A name without children shows no level below.
        choose(levels[0], "その他")
        assertEquals(View.GONE, levels[1].visibility)
    }

    @Test
    fun categoryWalkMatchesEachParentAtItsOwnDepthOnly() {
        val dialog = openDialog()
        // Takes chosen names from the top level down and returns the children of the last one.
        fun children(vararg path: String) = dialog.getChildCategoriesFromResourcePull(context, *path)
        assertEquals(listOf("トップス", "スカート", "バッグ"), children("レディース"))
        assertEquals(listOf("Tシャツ/カットソー(半袖/袖なし)", "パーカー"), children("メンズ", "トップス"))
        // A four-level path in which every name must match at its own depth for the leaf children
        // to be found.
        assertEquals(listOf("文庫", "単行本"), children("本・音楽・ゲーム", "本", "文学/小説", "日本文学"))
        // A level-2 name asked for at level 1 matches nothing.
        assertEquals(emptyList<String>(), children("トップス"))
        // A top-level name without children gives an empty list, not null.
        assertEquals(emptyList<String>(), children("その他"))
    }

    @Test
    fun mercariSettingsAreSavedAndShownNextTime() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        var dialog = openDialog()
        // With nothing chosen, saving reports that there are no settings and writes no file.
        dialog.binding.btnSaveMercari.performClick()
        assertTrue(TestDevice.toasts().contains("Mercariの設定はありません"))
        assertFalse(File(folder, "mercari.xml").exists())

        choose(dialog.categorySpinners[0], "本・音楽・ゲーム")
        choose(dialog.categorySpinners[1], "本")
        choose(dialog.binding.shippingSpinner, "ゆうメール")
        dialog.binding.btnSaveMercari.performClick()
        assertTrue(TestDevice.toasts().contains("Mercari設定を保存しました"))
        val xml = File(folder, "mercari.xml").readText()
        // The chosen levels are joined with " > " into a single category element.
        assertTrue(xml.contains("<category>本・音楽・ゲーム > 本</category>"))
        assertTrue(xml.contains("<shipping_method>ゆうメール</shipping_method>"))

        dialog.dismiss()
        // Opening the dialog again reads mercari.xml back and shows each value marked as already
        // set.
        dialog = openDialog()
        assertEquals("設定済：本・音楽・ゲーム > 本", dialog.binding.categoryViewMercari.text)
        assertEquals("設定済：ゆうメール", dialog.binding.shippingViewMercari.text)
        assertEquals(View.VISIBLE, dialog.binding.categoryViewMercari.visibility)
    }

    @Test
    fun savingWithoutStoragePermissionAsksForIt() {
        // MODE_ERRORED denies all-files access, so saving opens the system screen for that
        // permission instead of writing the file.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        val dialog = openDialog()
        choose(dialog.categorySpinners[0], "本・音楽・ゲーム")
        dialog.binding.btnSaveMercari.performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertFalse(File(folder, "mercari.xml").exists())
    }

    @Test
    fun jsonOpensThroughFileProviderOrToastsWithoutViewer() {
        val dialog = openDialog()
        dialog.binding.btnOpenJson.performClick()
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The content URI places the file's path under Downloads after the provider's download
        // segment, and the type is JSON.
        assertEquals("content://jp.valtavex.quick.fileprovider/download/WareHouse/z1/z1.json", intent.dataString)
        assertEquals("application/json", intent.type)

        // With activity checks on and no app that views JSON, the start fails and the dialog
        // answers with a toast instead.
        shadowOf(activity.application).checkActivities(true)
        dialog.binding.btnOpenJson.performClick()
        assertTrue(TestDevice.toasts().contains("JSONエディターアプリが見つかりません"))
    }
}
