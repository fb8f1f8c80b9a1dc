/*
 * Drives MainActivity through TestDevice. setUp prepares a fresh device for each test, each test
 * launches the activity, and tearDown destroys whatever was launched. Tabs are switched through
 * the bottom navigation and identified by the nav host's primary navigation fragment. Back presses
 * go through the activity's dispatcher and then drain the main looper, so the fragment change or
 * finish lands before the next check.
 */
package jp.valtavex.quick

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.io.File
import jp.valtavex.quick.ui.paypayfleamarket.paypayfleamarketFragment
import jp.valtavex.quick.ui.setting.settingFragment
import jp.valtavex.quick.ui.warehouse.warehouseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestDevice.setUp()
    }

    @After
    fun tearDown() = TestDevice.tearDown()

    @Test
    fun opensOnWarehouseTabAndSwitchesAmongTheThree() {
        val activity = TestDevice.launch().get()
        assertTrue(TestDevice.currentFragment(activity) is warehouseFragment)
        // openTab drains the looper before reading the fragment, so each check sees the tab that
        // the selection produced.
        assertTrue(TestDevice.openTab(activity, R.id.navigation_paypayfleamarket) is paypayfleamarketFragment)
        assertTrue(TestDevice.openTab(activity, R.id.navigation_setting) is settingFragment)
        assertTrue(TestDevice.openTab(activity, R.id.navigation_warehouse) is warehouseFragment)
        // The start tab is on the back stack once, so back leaves the app.
        back(activity)
        assertTrue(activity.isFinishing)
    }

    private fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        // Without this idle the pop or finish would still be queued, and isFinishing or
        // currentFragment would read the state from before the press.
        TestDevice.idle()
    }

    @Test
    fun keepsCurrentTabAcrossRecreation() {
        val controller = TestDevice.launch()
        TestDevice.openTab(controller.get(), R.id.navigation_setting)
        // recreate keeps the saved instance state, so the nav host restores its back stack rather
        // than starting from the start tab.
        controller.recreate()
        // The idle lets the restored fragments attach before the primary navigation fragment is
        // read.
        TestDevice.idle()
        assertTrue(TestDevice.currentFragment(controller.get()) is settingFragment)
        // The restored back stack is not pushed again: back goes to the start tab, then leaves.
        back(controller.get())
        assertTrue(TestDevice.currentFragment(controller.get()) is warehouseFragment)
        back(controller.get())
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun writesStartLineToTheDaysLog() {
        TestDevice.launch()
        // The log name is today's date formatted as yyyyMMdd in the default locale, under
        // Downloads/log.
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // No wait follows launch: the start line is expected once launch has drained the main
        // looper.
        val log = File(TestDevice.downloads, "log/$day.log").readText()
        assertTrue(log.contains("I/MyApp: -----------アプリが起動しました"))
    }
}
