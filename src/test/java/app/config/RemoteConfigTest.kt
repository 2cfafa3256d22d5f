/*
 * Clears the ConfigManager singleton, puts a popup config and a function switch into Remote
 * Config's defaults, and waits for the manager's cloud store to report itself configured. The test
 * then reads the values back through PopupConfigManager and FunctionPolicyUtil. It also reads the
 * ad load timeout, which the values put here leave unset.
 */
package app.config

import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import manager.ConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import popup.config.PopupConfigManager

/**
 * Values Remote Config holds (here put into the stand-in, as the server would) reach the
 * main-page popup config and the per-function switches; the shipped ad config is the fallback.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    /**
     * After each test both keys are set back to empty text, so the values put here do not reach
     * later tests.
     */
    @After
    fun clearCloud() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("MainPagePopCfg" to "", "Function" to ""))
    }

    @Test
    fun cloudValuesReachPopupAndFunctionSwitch() {
        val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
        ConfigManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
            "MainPagePopCfg" to """{"ww_list":[{"ww_id":"ww_wifi_safe","ww_someone_max_of_day":3}],"ww_limit_interval":42}""",
            "Function" to """{"WifiSecurity":{"enable":false}}"""
        ))
        val manager = ConfigManager.getInstance(app)
        for (i in 0 until 100) {
            if (manager.cloudStore.isConfigured) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(manager.cloudStore.isConfigured)

        val popup = PopupConfigManager(app)
        // The ww_wifi_safe entry's ww_someone_max_of_day of 3 comes back as the weight of the item
        // found for the WifiSecurity function id.
        assertEquals(3, popup.getItemById(PopupConfigManager.getIdForFunction(GlobalDefine.SFunctionId.WifiSecurity.value))?.getWeight())
        // The 42 in ww_limit_interval comes back unchanged from getLimitInterval.
        assertEquals(42, popup.getLimitInterval())
        // enable false under WifiSecurity must turn that function off.
        assertFalse(FunctionPolicyUtil.getInstance(app).isFunctionEnabled(GlobalDefine.SFunctionId.WifiSecurity))
        // No cloud copy of the ad config: the shipped one answers.
        assertEquals(8000L, manager.getProcessor(com.belrivex.scanner.basic.remoteconfig.IConfigProcessor.CPConfigId.Ad)
            .getLong("ad_setting", "load_timeout", 0L))
    }
}
