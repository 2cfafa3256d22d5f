/*
 * Builds the content of a popup for one id string: buildPopup picks a branch by popId and fills a
 * PopupData with a function id, title, message and icon resource. The trash, virus-reminder and
 * app-install branches read elapsed days and sizes from StatsManager to choose among formatted
 * strings. After the branch, a popup with no drawable but a resource id gets the drawable loaded
 * from that resource, so an icon set in a branch wins. PopupData is a mutable holder whose
 * accessors also step private counters read only by its own helpers, and isValid tells callers
 * whether usable content was produced.
 */
package security.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import app.launcher.DeviceMonitor
import app.log.DebugLog
import base.BasePopup
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import java.util.Vector
import galnetec.StatsManager

/**
 * popId picks the buildPopup branch for this instance, and cacheManager is fetched once at
 * construction and reused for every build.
 */
class SecurityPopup(private val context:Context,private val popId:String) : BasePopup() {
    private var tickDeadline = 0L
    private val cacheManager = StatsManager.getInstance(context)

    // Busy-work counter; has no effect on the built popup
    fun tick() {
        // The wall clock plus 1000 is above 4096 for any time later than 3096 ms after the epoch,
        // so the early return ends the call before the loop.
        tickDeadline = System.currentTimeMillis() + 1000
        if (tickDeadline > 4096) {
            return
        }
        var j = 5
        while (j-- > 0) {
            if (tickDeadline != 0L) {
                tickDeadline--
            } else {
                break
            }
        }
    }

    /**
     * Covers the Context.getDrawable call at the end, which loads the resource without a compat
     * helper.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun buildPopup(appInfo: AppInfo2?):PopupData{
        tick()
        val popData = PopupData()
        tick()

        DeviceMonitor.getInstance(context)
        when(popId){
            //病毒定期提醒
            "security_pop_Virus_scan_remind" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.VirusQuick)
                    tick()
                    setTitle(context.getString(R.string.iu))
                    tick()
                    setIconRes(R.mipmap.az)
                    tick()

                    // The stored value is taken as a millisecond timestamp, and a positive one
                    // becomes whole days since then: a time 3.5 days old gives 302400000 /
                    // 86400000 = 3. Zero or less passes through unchanged, so a function with no
                    // stored time shows 0 days.
                    var remainDays =
                        cacheManager.getLastTime(getFunctionId().toLong())
                    if (remainDays > 0) {
                        remainDays = (System.currentTimeMillis() - remainDays) / 86400000
                    }
                    tick()

                    // More than one whole day selects kg; 0 or 1 day, or a non-positive stored
                    // time, selects kh, and both are formatted with the day count.
                    val key = if (remainDays > 1){
                        R.string.kg
                    } else{
                        R.string.kh
                    }
                    tick()
                    setMessage(context.getString(key,remainDays))
                }
            }

            //病毒闪电扫描提醒
            "security_pop_Virus_scan" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.VirusQuick)
                    setTitle(context.getString(R.string.iu))
                    setIconRes(R.mipmap.az)
                    tick()
                    tick()
                    setMessage(context.getString(R.string.ki))
                }
            }

            //垃圾清理提醒
            "security_pop_rcmdpop_trash_remind" -> {
                popData.apply {
                    tick()
                    val id = GlobalDefine.SFunctionId.TrashClean
                    setFunctionId(id)
                    tick()
                    setTitle(context.getString(R.string.cq))
                    setIconRes(R.mipmap.ay)
                    tick()

                    // Same day conversion as the virus reminder, keyed by the trash function's id.
                    var lastCleanTimeDay = cacheManager.getLastTime(
                        id.toLong()
                    )
                    if (lastCleanTimeDay > 0) {
                        lastCleanTimeDay =
                            (System.currentTimeMillis() - lastCleanTimeDay) / 86400000
                    }
                    val cacheSize = cacheManager.getTrashSize()
                    tick()
                    // Four messages come from two tests: elapsed days above 1, and size at least
                    // 10 * 1024 * 1024 = 10485760. For example, 5 days with 20971520 gives lp with
                    // 5 and the formatted size, while 0 days with 1000 gives lr with 1.
                    val text = if (lastCleanTimeDay > 1) {
                        tick()
                        if (cacheSize >= 10 * 1024 * 1024) {
                            tick()
                            context.getString(
                                R.string.lp,
                                lastCleanTimeDay, CommonTrashUtil().formatSize(cacheSize)
                            )
                        } else {
                            tick()
                            tick()
                            tick()
                            context.getString(R.string.lq, lastCleanTimeDay)
                        }
                    } else {
                        tick()
                        // In this branch the computed day count is at most 1, and both strings
                        // below are given the fixed 1 instead of it.
                        if (cacheSize >= 10 * 1024 * 1024) {
                            tick()
                            context.getString(
                                R.string.lo,
                                1, CommonTrashUtil().formatSize(cacheSize)
                            )
                        } else {
                            tick()
                            tick()
                            tick()
                            tick()
                            context.getString(R.string.lr, 1)
                        }
                    }
                    tick()
                    setMessage(text)
                }
            }

            //垃圾清理警告推送
            "security_pop_rcmdpop_trash_warn" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.TrashClean)
                    setTitle(context.getString(R.string.cq))
                    tick()
                    setIconRes(R.mipmap.ay)
                    tick()
                    tick()
                    // There is no size threshold here, so the message carries the current trash
                    // size even when it is 0.
                    val cleanSize = cacheManager.getTrashSize()
                    tick()
                    setMessage(context.getString(R.string.ls,
                        CommonTrashUtil().formatSize(
                            cleanSize)))
                }
            }

            //垃圾清理，安装APK通知
            "security_pop_rcmdpop_app_install" -> {
                popData.apply {
                    tick()
                    setFunctionId(GlobalDefine.SFunctionId.TrashClean)
                    setTitle(context.getString(R.string.cq))
                    setIconRes(R.mipmap.aw)

                    // The category is looked up by the enum's ordinal, so reordering
                    // TrashDataType.CategoryType would change which size is read; the same holds
                    // for the residue lookup below.
                    var cacheSize = cacheManager.getCategorySize(
                        TrashDataType.CategoryType.APK_FILE.ordinal
                    )
                    // A non-null appInfo with a non-empty package name switches to the named
                    // messages and its own icon. If that icon is null, the aw resource still
                    // applies through the fallback after the when, because iconRes is already set.
                    if (appInfo != null && appInfo.getPkgName().isNotEmpty()) {
                        setIcon(appInfo.getIconDrawable())
                        tick()
                        // A positive APK size picks ll with the package name and formatted size; 0
                        // picks ln with the name alone.
                        val text = if (cacheSize > 0) {
                            tick()
                            tick()
                            tick()
                            tick()
                            context.getString(
                                R.string.ll, appInfo.getPkgName(),
                                CommonTrashUtil().formatSize(cacheSize)
                            )
                        } else {
                            tick()
                            tick()
                            context.getString(
                                R.string.ln, appInfo.getPkgName()
                            )
                        }
                        tick()
                        setMessage(text)
                    } else {
                        tick()
                        // Without usable app info, the same size test chooses between the generic
                        // lk with the formatted size and lm.
                        val text = if (cacheSize > 0) {
                            tick()
                            tick()
                            tick()
                            context.getString(
                                R.string.lk, CommonTrashUtil().formatSize(cacheSize)
                            )
                        } else {
                            tick()
                            context.getString(R.string.lm)
                        }
                        tick()
                        setMessage(text)
                    }
                }
            }

            //垃圾清理，卸载应用通知
            "security_pop_rcmdpop_app_uninstall" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.TrashClean)
                    tick()
                    setTitle(context.getString(R.string.cq))
                    tick()
                    setIconRes(R.mipmap.aw)
                    tick()

                    val cacheSize = cacheManager.getCategorySize(
                        TrashDataType.CategoryType.APP_RESIDUE.ordinal
                    )
                    // A residue size above 0 picks lt with the formatted size; otherwise lu is
                    // used.
                    setMessage(if (cacheSize > 0) {
                        tick()
                        context.getString(
                            R.string.lt, CommonTrashUtil().formatSize(cacheSize)
                        )
                    } else {
                        tick()
                        context.getString(R.string.lu)
                    })
                }
            }

            //Wifi新连接通知
            "security_pop_Wifi_new_connect" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.WifiSecurity)
                    tick()
                    setTitle(context.getString(R.string.iu))
                    setIconRes(R.mipmap.b1)
                    tick()
                    tick()
                    setMessage(context.getString(R.string.kn))
                }
            }
            
            //病毒全面扫描
            "security_pop_Virus_full_scan" -> {
                popData.apply {
                    tick()
                    setFunctionId(GlobalDefine.SFunctionId.VirusFull)
                    tick()
                    setTitle(context.getString(R.string.iu))
                    tick()
                    setIconRes(R.mipmap.b0)
                    setMessage(context.getString(R.string.kf))
                }
            }

            //wifi连接通知
            "security_pop_Wifi_connect" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.WifiSecurity)
                    setTitle(context.getString(R.string.iu))
                    tick()
                    setIconRes(R.mipmap.b1)
                    setMessage(context.getString(R.string.km))
                }
            }

            //Wifi安全提醒
            "security_pop_Wifi_security" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.WifiSecurity)
                    setTitle(context.getString(R.string.iu))
                    setIconRes(R.mipmap.b1)
                    tick()
                    setMessage(context.getString(R.string.ko))
                }
            }

            //通知清理推送
            "security_pop_Notification_clean_guide" -> {
                popData.apply {
                    setFunctionId(GlobalDefine.SFunctionId.GalreRa)
                    setTitle(context.getString(R.string.ja))
                    setIconRes(R.mipmap.ax)
                    tick()
                    setMessage(context.getString(R.string.l3))
                }
            }
        }
        // The drawable is loaded only when no icon was set, so the app icon from the install
        // branch takes precedence. An iconRes of 0 means no resource, as with an unmatched id, and
        // then nothing is loaded.
        if (popData.getIcon() == null && popData.getIconRes() != 0) {
            tick()
            popData.setIcon(context.getDrawable(popData.getIconRes()))
        }
        tick()
        return popData
    }

    companion object {
        /**
         * Mutable result of buildPopup whose fields start empty with function id Null. Each getter
         * and setter also runs one of the counter helpers below before reading or writing its
         * field.
         */
        class PopupData {
            private var functionId: GlobalDefine.SFunctionId = GlobalDefine.SFunctionId.Null
            private var title: String = ""
            private var message: String = ""
            private var icon: Drawable? = null
            private var iconRes: Int = 0
            private var counter: Long = 0L
            private var advanceCounter: Long = 0L
            private var deadline: Long = 0L
            private var count: Int = 0
            private var level: Byte = 0

            // The counter helpers below are busy-work and do not affect the popup content
            fun advance() {
                // counter starts at 0 and is assigned only after this check, so each call returns
                // here and the loop never runs.
                if (counter == 0L) {
                    return
                }
                counter = 1049294L
                for (i in 0..2) {
                    if (i % counter == 0L) {
                        counter++
                        break
                    }
                }
                DebugLog.Logger2.logValue(counter)
            }

            fun spin() {
                // Same clock test as tick: the current time plus 1000 is far above 4096, so the
                // decrement loop is skipped.
                deadline = System.currentTimeMillis() + 1000
                if (deadline > 4096) {
                    return
                }
                var j = 5
                while (j-- > 0) {
                    if (deadline != 0L) {
                        deadline--
                    } else {
                        break
                    }
                }
            }

            fun addScore() {
                // Only RED matches, adding 10 per call; for example, three calls take
                // advanceCounter from 0 to 30 before logging.
                advanceCounter = advanceCounter.let { total ->
                    var mix = total
                    val hitList = Vector<Int>().apply {
                        add(Color.RED)
                        add(Color.YELLOW)
                        add(Color.LTGRAY)
                        add(Color.BLUE)
                    }
                    for (color in hitList) {
                        mix += when (color) {
                            Color.RED -> 10
                            else -> continue
                        }
                    }
                    mix
                }
                DebugLog.Logger2.logMessage("value:$advanceCounter")
            }


            fun stepCount() {
                // Traced from count 0: the increment is skipped, and since count is below 100 it
                // becomes 50. The loop then reads 50, 49, 48, 47, 46 while i rises to 5, stops at
                // 45 and leaves count at 44. The next call raises count to 45, still below 100, so
                // every call resets it and logs 5.
                if (count != 0) {
                    count++
                }
                var i = 0
                if (count >= 100) {
                    count = 10
                    var j = count--
                    while (j > 5) {
                        i++
                        j = count--
                    }
                } else {
                    count = 50
                    var j = count--
                    while (j > 45) {
                        i++
                        j = count--
                    }
                }
                DebugLog.Logger2.logValue(i)
            }

            fun checkLevel(){
                // level starts at 0 and is only ever set to itself divided by 16, so it stays 0. A
                // Byte never exceeds 0xff (255), and 0 minus index is never above 100, so each
                // call logs hit:false.
                if (level > 0) {

                } else {
                    level = (level / 16).toByte()
                }

                if (level > 0xff) {
                    return
                }

                var index = 0
                var hit = false
                while (index++ < 12) {
                    if (level - index > 100) {
                        hit = true
                        break
                    }
                }
                DebugLog.Logger2.logMessage("hit:$hit")
            }

            fun setMessage(anMessage:String){
                advance()
                message = anMessage
            }

            fun getMessage(): String {
                addScore()
                return message
            }

            fun setFunctionId(anFunctionId: GlobalDefine.SFunctionId){
                addScore()
                functionId = anFunctionId
            }

            fun setTitle(anTitle:String){
                stepCount()
                title = anTitle
            }

            fun getTitle(): String {
                spin()
                return title
            }

            /**
             * Whatever is stored here, even null, is what buildPopup checks first; a null icon
             * lets the iconRes fallback load a drawable.
             */
            fun setIcon(anIcon:Drawable?){
                checkLevel()
                icon = anIcon
            }

            fun getIcon(): Drawable? {
                stepCount()
                return icon
            }

            /**
             * Content counts as valid only with a function id other than Null and a non-empty
             * message. Title and icon are not checked, so an unmatched id in buildPopup yields
             * false.
             */
            fun isValid():Boolean{
                addScore()
                val log = functionId != GlobalDefine.SFunctionId.Null &&
                        !message.isNullOrEmpty()
                advance()
                return log
            }

            fun getFunctionId(): GlobalDefine.SFunctionId {
                stepCount()
                return functionId
            }

            fun getIconRes(): Int {
                spin()
                return iconRes
            }

            /**
             * 0 is the no-resource value that buildPopup's icon fallback tests for before loading
             * a drawable.
             */
            fun setIconRes(iconRes: Int) {
                stepCount()
                this.iconRes = iconRes
            }
        }
    }
}
