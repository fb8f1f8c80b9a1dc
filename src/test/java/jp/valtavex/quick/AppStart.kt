package jp.valtavex.quick

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): opens MainActivity on a phone-sized screen with the stand-ins,
 * visits the three tabs and saves a PNG of each under target/. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {
    @After
    fun tearDown() = TestDevice.tearDown()

    @Test
    fun start() {
        TestDevice.setUp()
        val activity = TestDevice.launch().get()
        shot(activity, "warehouse")
        TestDevice.openTab(activity, R.id.navigation_paypayfleamarket)
        shot(activity, "paypayfleamarket")
        TestDevice.openTab(activity, R.id.navigation_setting)
        TestDevice.waitFor { activity.findViewById<TextView>(R.id.pricelabel).text != "取得中..." }
        shot(activity, "setting")
    }

    private fun shot(activity: MainActivity, name: String) {
        TestDevice.idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
