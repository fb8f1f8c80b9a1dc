/*
 * Hosts the app's bottom-navigation screens in a portrait-locked activity and writes a startup
 * line to the file log. A listener tracks the id of the shown destination, which is saved into the
 * instance-state bundle. On recreation the id is read back, and setupNavigation navigates to it if
 * the controller shows a different destination.
 */
package jp.valtavex.quick

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.valtavex.quick.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController
    /**
     * Defaults to the warehouse tab. It is updated on every destination change and persisted
     * across recreation under CURRENT_DESTINATION_ID.
     */
    private var currentDestinationId = R.id.navigation_warehouse
    private lateinit var logHelper: LogToFileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // 隐藏 ActionBar（不显示原生标题）
        supportActionBar?.hide()
        super.onCreate(savedInstanceState)

        // **强制锁定竖屏**
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        logHelper = LogToFileHelper.getInstance(this)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        logHelper.saveInfoLog("MyApp", "-----------アプリが起動しました")

        // Restored before setupNavigation, because the conditional navigate there depends on this
        // value.
        savedInstanceState?.let { bundle ->
            currentDestinationId = bundle.getInt("CURRENT_DESTINATION_ID", R.id.navigation_warehouse)
        }

        setupNavigation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("CURRENT_DESTINATION_ID", currentDestinationId)
    }

    private fun setupNavigation() {
        val navView: BottomNavigationView = binding.navView
        navController = findNavController(R.id.nav_host_fragment_activity_main)

        val topLevelDestinationIds = setOf(
            R.id.navigation_paypayfleamarket,
            R.id.navigation_warehouse,
            R.id.navigation_setting
        )

        AppBarConfiguration.Builder(topLevelDestinationIds)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        // Binds the bottom menu items to the destinations with the same ids, so tapping a tab
        // navigates and the selected item follows the controller.
        navView.setupWithNavController(navController)

        // Keeps currentDestinationId in step with the screen actually shown, so
        // onSaveInstanceState always stores the latest one.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            currentDestinationId = destination.id
        }

        // Only a destination that is not already shown is pushed: the start destination on first
        // launch, or the back stack restored on recreation, stays as it is.
        if (navController.currentDestination?.id != currentDestinationId) {
            navController.navigate(currentDestinationId)
        }
    }
}
