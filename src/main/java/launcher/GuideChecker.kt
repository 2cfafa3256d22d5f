package launcher

import android.content.Context
import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor
import manager.ConfigManager

/**
 * Whether the splash may show its open ad for a launch source (a FromSource value): the remote ad
 * config's "ad_setting" switch "s_splash_source_<source>", on unless the config turns it off.
 */
class GuideChecker(private val context: Context?) {

    fun isEnabled(source: Int): Boolean {
        val ctx = context ?: return false
        return ConfigManager.getInstance(ctx).getProcessor(IConfigProcessor.CPConfigId.Ad)
            .getBoolean("ad_setting", "s_splash_source_$source", true)
    }
}
