package app.launcher

import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId

/**
 * A request to open a function, handed to [ToolbarMetrics] and to the permission flow. The
 * setters return this, so a request is built in one chain.
 */
class CallParam(@JvmField val funcId: SFunctionId) {
    /** Where the launch comes from (a [FromSource] value), sent as the "eJbKLaTMf" extra. */
    @JvmField
    var fromSource: Int = FromSource.Desktop.value

    /** Sent as the Boolean "dRuq7Gypl" extra to the function screen. */
    @JvmField
    var extraData: Boolean = false

    /** The launch passes the permission flow first (except from the novice guide). */
    @JvmField
    var needPermission: Boolean = true

    /** The calling activity finishes after the launch. */
    @JvmField
    var finishCurrent: Boolean = false

    /** The permission queue restarts the requesting activity after each answered item. */
    @JvmField
    var relaunch: Boolean = false

    /** Sent as the "NOHP7" extra, which the receivers read as the function id. */
    val requestCode: Int
        get() = funcId.value

    fun setSource(source: FromSource): CallParam = setSource(source.value)

    fun setSource(source: Int): CallParam {
        fromSource = source
        return this
    }

    fun withSource(source: FromSource): CallParam = setSource(source.value)

    fun setFromSource(source: FromSource): CallParam = setSource(source.value)

    fun setFromSource(source: Int): CallParam = setSource(source)

    fun withParams(source: Int): CallParam = setSource(source)

    fun withPageIndex(source: Int): CallParam = setSource(source)

    fun withFlag(flag: Boolean): CallParam {
        extraData = flag
        return this
    }

    fun setFlag(flag: Boolean): CallParam = withFlag(flag)

    fun setAnimate(animate: Boolean): CallParam = withFlag(animate)

    fun setAutoStart(autoStart: Boolean): CallParam {
        needPermission = autoStart
        return this
    }

    fun setCloseSelf(closeSelf: Boolean): CallParam {
        finishCurrent = closeSelf
        return this
    }

    fun setRetain(retain: Boolean): CallParam = setCloseSelf(!retain)

    fun setOption(relaunch: Boolean): CallParam {
        this.relaunch = relaunch
        return this
    }

    fun source(): Int = fromSource

    fun scene(): Int = funcId.value

    fun shouldRelaunch(): Boolean = relaunch
}
