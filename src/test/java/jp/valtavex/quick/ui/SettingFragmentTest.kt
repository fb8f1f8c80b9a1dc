/*
 * Tests the settings tab. setUp prepares the device and clears the StubServers request record,
 * openSettings launches the activity and switches to the tab, and the checks read views, stored
 * preferences, started intents, toasts and files under Downloads. Registering a shop ID and
 * loading the price reach the servers on other threads, so those checks wait with waitFor or
 * waitForToast. The warehouse tab also sends recovery requests on each load, so tests that count
 * them first let that count settle.
 */
package jp.valtavex.quick.ui

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.util.TimeZone
import jp.valtavex.quick.MainActivity
import jp.valtavex.quick.R
import jp.valtavex.quick.TestDevice
import jp.valtavex.quick.TestDevice.click
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import stubs.AppServer
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    @Before
    fun setUp() {
        TestDevice.setUp()
        StubServers.requests.clear()
    }

    @After
    fun tearDown() = TestDevice.tearDown()

    private fun openSettings(): MainActivity {
        val activity = TestDevice.launch().get()
        TestDevice.openTab(activity, R.id.navigation_setting)
        return activity
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns the next intent the activity started, or null; each call consumes one, so
     * consecutive calls see consecutive starts.
     */
    private fun nextUrl(activity: MainActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun registersShopIdAndSavesNewUnsoldItemsOfPageOne() {
        // z1003 is saved already; z1002 is sold.
        val paypay = File(TestDevice.downloads, "paypay").apply { mkdirs() }
        // An existing file for z1003 must be left as it is by the page-one save.
        File(paypay, "z1003.json").writeText("{}")
        val activity = openSettings()
        // The spaces around the ID are trimmed before it is stored, as the next check shows.
        activity.findViewById<EditText>(R.id.shopideditText).setText(" p12345678 ")
        click(activity, R.id.buttonSavePaypayShopid)

        assertEquals("p12345678", PreferenceHelper.getEditTextValue(activity, "shopid"))
        // After registering, both the button and the field are disabled.
        assertFalse(activity.findViewById<Button>(R.id.buttonSavePaypayShopid).isEnabled)
        assertFalse(activity.findViewById<EditText>(R.id.shopideditText).isEnabled)
        TestDevice.waitForToast("１ページ目の商品データ取得しました。")
        // An error toast also appears during this registration; only its prefix is checked.
        assertTrue(TestDevice.toasts().any { it.startsWith("エラー: ") })
        // One item is saved: z1001 is new, z1002 is skipped, and z1003 already exists.
        assertTrue(TestDevice.toasts().contains("保存した商品数: 1"))
        assertTrue("POST app-server.example/api/register" in StubServers.requests)
        // This registration leaves expiresAt empty.
        assertEquals("", PreferenceHelper.getEditTextValue(activity, "expiresAt"))

        val saved = JSONObject(File(paypay, "z1001.json").readText())
        assertEquals("花柄ワンピース Mサイズ", saved.getString("Title"))
        assertEquals("2980", saved.getString("Price"))
        assertEquals("z1001", saved.getString("ID"))
        // The thumbnail is fetched over the network, so a non-empty file shows the download
        // happened.
        assertTrue(File(paypay, "thumbnail/z1001_01.jpg").length() > 0)
        assertFalse(File(paypay, "z1002.json").exists())
        assertEquals("{}", File(paypay, "z1003.json").readText())
    }

    @Test
    fun registerAnsweredWithAnErrorPageShowsServerError() {
        PreferenceHelper.saveEditTextValue(RuntimeEnvironment.getApplication(), "shopid", "p12345678")
        // The flag makes the app server answer with an error page. The finally resets it, because
        // it outlives the test.
        AppServer.down = true
        try {
            openSettings()
            TestDevice.waitForToast("エラー: サーバーエラー")
        } finally {
            AppServer.down = false
        }
    }

    @Test
    fun emptyShopIdAsksForIt() {
        val activity = openSettings()
        // Clicking with the field empty asks for an ID and stores nothing.
        click(activity, R.id.buttonSavePaypayShopid)
        assertTrue(TestDevice.toasts().contains("ショップIDを入力してください！"))
        assertEquals("", PreferenceHelper.getEditTextValue(activity, "shopid"))
    }

    @Test
    fun opensWithAndroidIdExpiryInTokyoTimePriceAndRecovery() {
        // With the default zone set to UTC, the displayed expiry still moves nine hours ahead, so
        // the display does not follow the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val app = RuntimeEnvironment.getApplication()
        // The stored 15:00 appears as 00:00 on the next day.
        PreferenceHelper.saveEditTextValue(app, "expiresAt", "2027-01-31T15:00:00")
        PreferenceHelper.saveEditTextValue(app, "shopid", "p87654321")
        // The warehouse tab, opened first, asks for recovery on every load.
        val activity = TestDevice.launch().get()
        // Taken before settings opens, so the later comparison counts only recovery requests that
        // settings would add.
        val recoveries = settledRecoveries()
        TestDevice.openTab(activity, R.id.navigation_setting)
        assertEquals(TestDevice.ANDROID_ID, text(activity, R.id.androididView1))
        assertTrue(text(activity, R.id.jitandetailtextView1).startsWith("1. ショップ設定"))
        assertEquals("2027年02月01日 00:00", text(activity, R.id.expiresView1))
        assertEquals("p87654321", text(activity, R.id.shopideditText))
        // The price arrives from the server on another thread and is shown with a thousands
        // separator and a monthly suffix.
        TestDevice.waitFor { text(activity, R.id.pricelabel) == "¥1,980 / 月" }
        // A saved shop ID is registered again, and with an expiry no recovery is asked for.
        TestDevice.waitFor { "POST app-server.example/api/register" in StubServers.requests }
        assertEquals(recoveries, settledRecoveries())
    }

    private fun recoveries() = StubServers.requests.count { it == "POST app-server.example/api/recover" }

    /** Recoveries once the warehouse tab's loads (one a load) have all been asked for. */
    private fun settledRecoveries(): Int {
        // Starting at -1 makes the loop run at least once. It stops only when a whole second
        // passes without a new recovery request.
        var count = -1
        while (count != recoveries()) {
            count = recoveries()
            TestDevice.idle()
            Thread.sleep(1000)
        }
        return count
    }

    @Test
    fun withoutExpiryShowsNoLimitAndAsksForRecovery() {
        val activity = TestDevice.launch().get()
        val recoveries = settledRecoveries()
        TestDevice.openTab(activity, R.id.navigation_setting)
        assertEquals("期限なし", text(activity, R.id.expiresView1))
        // Without an expiry, opening settings adds exactly one recovery request.
        TestDevice.waitFor { recoveries() == recoveries + 1 }
        TestDevice.idle()
        assertEquals("", PreferenceHelper.getEditTextValue(activity, "expiresAt"))
        assertTrue(activity.findViewById<Button>(R.id.buttonSavePaypayShopid).isEnabled)
    }

    @Test
    fun priceFallsBackWhenServerCannotBeReached() {
        // offline points the HTTPS proxy at a closed port, so the price request fails and the
        // label shows a fixed fallback price.
        TestDevice.offline {
            val activity = openSettings()
            TestDevice.waitFor { text(activity, R.id.pricelabel) == "¥2,999 / 月" }
        }
    }

    @Test
    fun linksOpenTheirPages() {
        PreferenceHelper.saveEditTextValue(RuntimeEnvironment.getApplication(), "shopid", "p12345678")
        val activity = openSettings()
        click(activity, R.id.buttonopenpaypay)
        val yahoo = nextUrl(activity)
        assertEquals(Uri.parse("https://paypayfleamarket.yahoo.co.jp/"), yahoo!!.data)
        // The shop page is first sent to a named browser package.
        assertEquals("com.android.chrome", yahoo!!.`package`)
        click(activity, R.id.btnStartSubscription)
        // Checkout carries the stored shop ID as the nickname parameter.
        assertEquals("https://app-server.example/checkout?nickname=p12345678", nextUrl(activity)!!.dataString)
        click(activity, R.id.btnPrivacyPolicy)
        assertEquals("https://app-server.example/privacy", nextUrl(activity)!!.dataString)
        click(activity, R.id.btnOpenGuide)
        assertEquals("https://app-server.example/#plugins", nextUrl(activity)!!.dataString)
    }

    @Test
    fun yahooLinkFallsBackToAnyBrowserAndCheckoutNeedsShopId() {
        val app = RuntimeEnvironment.getApplication()
        // With activity checks on and only a generic https handler added, the intent for the named
        // package cannot start, and the app retries with no package set.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val activity = openSettings()
        click(activity, R.id.buttonopenpaypay)
        val intent = nextUrl(activity)
        assertEquals("https://paypayfleamarket.yahoo.co.jp/", intent!!.dataString)
        assertNull(intent.`package`)

        // Without a shop ID, checkout stops at a toast and starts nothing.
        click(activity, R.id.btnStartSubscription)
        assertTrue(TestDevice.toasts().contains("ショップIDを登録してください。"))
        assertNull(nextUrl(activity))
    }

    @Test
    fun photoUpdateAsksPermissionAndScansEveryPhotoUnderDownload() {
        val dir = File(TestDevice.downloads, "WareHouse/z1001").apply { mkdirs() }
        // Both .jpg and .JPG are expected in the scan, so the extension match ignores case; the
        // text file is left out.
        listOf("z1001_01.jpg", "z1001_02.JPG", "note.txt").forEach { File(dir, it).writeText("x") }
        val activity = openSettings()
        click(activity, R.id.photoUpdateButton)
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(setOf("${dir.absolutePath}/z1001_01.jpg", "${dir.absolutePath}/z1001_02.JPG"),
            ShadowMediaScannerConnection.getSavedPaths())
        // A dialog containing a progressText view is shown for the scan.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.progressText) != null })
    }

    @Test
    fun tapOnImageOpensZoomDialog() {
        val activity = openSettings()
        click(activity, R.id.imageView)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The zoom dialog shows the very same drawable object as the tapped image, not a copy.
        assertSame(activity.findViewById<ImageView>(R.id.imageView).drawable,
            dialog.findViewById<ImageView>(R.id.zoomImageView).drawable)
    }
}
