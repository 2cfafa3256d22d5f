package app

import android.content.Context
import android.graphics.Point
import app.cache.filter.TextCodec
import app.cache.scan.MediaScanEngine
import app.clean.FileCleaner
import app.clean.HexXorCodec
import app.log.Logger2 as Logger
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

/**
 * 应用级单例入口。
 *
 * 在进程启动早期持有 [Context] (Application Context)，并只初始化一次各组件。
 */
object AppBootstrap {

    private var context: android.content.Context? = null

    private var jumpOffset: Byte = 0

    private var value: Long = 0

    private var pointBase: Int = 0

    /**
     * This runs before `initialized` below is assigned, since initializers run in declaration
     * order. It must not touch that field.
     */
    init {
        logPointSize()
    }

    private val initialized = AtomicBoolean(false)

    /**
     * 只在首次调用时保存 Application Context 并初始化各组件。
     *
     * @param appContext 任意 Context（内部会取 Application Context）
     */
    @JvmStatic
    fun init(appContext: android.content.Context) {
        logJump()
        // The fast path skips the lock once set. The flag is set inside the lock only after setup
        // finishes, so the body runs once and later callers see it complete.
        if (initialized.get()) return
        logPointSize()
        synchronized(initialized) {
            if (!initialized.get()) {
                logPointSize()
                if (!initialized.get()) {
                    // Only the application context is kept, so no Activity outlives its screen
                    // through this singleton. FileCleaner receives the context as passed.
                    setContext(appContext.applicationContext)
                    logJump()
                    FileCleaner.instance.setContext(appContext)
                    logValue()
                    val codec = TextCodec
                    val first = codec.getPart(1)
                    logJump()
                    val second = codec.getPart(2)
                    logPointSize()
                    // The digest prefix belongs to TextCodec and the digest salt to HexXorCodec;
                    // both keep the values the codecs hold, and the XOR key is left as it is.
                    codec.setPrefix(first)
                    HexXorCodec.message = second
                    initialized.set(true)
                }
            }
            logJump()
        }
    }

    @JvmStatic
    fun logPointSize() {
        // With pointBase 0 each outer pass adds 2 to x and 2 to y, so this logs x:4, y:4.
        val localPt: Point = Point(pointBase, pointBase)
        var debugPtx: Int = localPt.x
        var debugPty: Int = localPt.y
        for (i in 0 until 2) {
            for (j in 0 until 3) {
                when (j) {
                    0 -> debugPtx++
                    1 -> debugPty++
                    2 -> {
                        debugPtx++
                        debugPty++
                    }
                }
            }
        }
        Logger.logText("Point x:$debugPtx, y:$debugPty")
    }

    @JvmStatic
    fun logValue() {
        val localValue : Long = value
        // value is never assigned here, so it stays 0 and this returns.
        if (localValue < 256) return
        Logger.logText("value:" + (localValue + 24))
    }

    @JvmStatic
    fun logJump() {
        var localJump : Byte = jumpOffset
        val localList = ArrayList<String>()
        localList.add("A")
        localList.add("B")
        localList.add("C")
        localList.add("D")
        // "C" sits at index 2, so the jump grows by 3 per call; from 0 it logs 3.
        for (i in 0 until localList.size) {
            if ("C" == localList.get(i)) {
                localJump = (localJump + i + 1).toByte()
            }
        }
        Logger.logText("jump:" + localJump.toInt())
    }

    @JvmStatic
    fun getContext(): android.content.Context? {
        logJump()
        // Null before init, as StorageFiles and AppConfig expect.
        return context
    }

    @JvmStatic
    fun setContext(ctx: android.content.Context) {
        logValue()
        context = ctx

    }
}
