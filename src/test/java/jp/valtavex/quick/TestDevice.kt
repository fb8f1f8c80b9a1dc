package jp.valtavex.quick

import android.app.Application
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import stubs.StubServers

/** The phone the app runs on under Robolectric: storage mounted, an ANDROID_ID, the stand-ins. */
object TestDevice {
    const val ANDROID_ID = "a1b2c3d4e5f60718"

    fun setUp(): Application {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // One storage root, as on a phone: Download and the rest live in the external storage directory.
        ShadowEnvironment.addExternalDir("emulated/0")
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        StubServers.install()
        // FileProvider keeps its roots for the process; each test has a storage root of its own.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        return app
    }

    val downloads: File get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /** Activities launched in the current test, destroyed by [tearDown]. */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it; idle() }

    /**
     * Ends each launched activity as a phone would, so the fragments' onDestroyView runs and a
     * server reply that comes after the test meets their guards instead of a test that has ended.
     */
    fun tearDown() {
        val controllers = launched.toList()
        launched.clear()
        controllers.forEach { it.pause().stop().destroy() }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs block with the stand-in proxy unreachable, as if the network were down. */
    fun <T> offline(block: () -> T): T {
        val port = System.getProperty("https.proxyPort")
        System.setProperty("https.proxyPort", java.net.ServerSocket(0).use { it.localPort }.toString())
        try {
            return block()
        } finally {
            System.setProperty("https.proxyPort", port)
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    fun waitFor(seconds: Long = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        .map { ReflectionHelpers.getField<String?>(shadowOf(it), "text") ?: "" }

    fun waitForToast(text: String, seconds: Long = 30) = waitFor(seconds) { toasts().any { text in it } }

    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** A row of the current tab's list, laid out tall enough that every row is bound. */
    fun row(activity: MainActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun tapRow(activity: MainActivity, position: Int) {
        row(activity, position).performClick()
        idle()
    }

    fun openTab(activity: MainActivity, itemId: Int): Fragment {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = itemId
        idle()
        return currentFragment(activity)
    }

    fun currentFragment(activity: MainActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }
}
