/*
 * Builds a Config by applying the caller's block to a new Config.Builder, then building it.
 */
package welsalor

import config.Config

object ConfigDsl {
    @JvmStatic
    fun configure(init: Config.Builder.() -> Unit): Config {
        return Config.Builder().apply(init).build()
    }
}
