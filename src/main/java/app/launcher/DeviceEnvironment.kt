/*
 * Answers layout and device-state questions for launcher UI: whether a navigation bar takes screen
 * height, status and navigation bar heights in pixels, lock-screen state, ROM checks through
 * RomDetector, and whether the CPU is non-ARM. getBottomInset is the main path, combining
 * hasNavigationBar, the navigation_bar_height resource and getBottomBarHeight, which in turn
 * subtracts getStatusBarHeight. The architecture answer is cached in a companion field shared by
 * all instances. Helpers such as logHit and logDate only write debug log lines and leave every
 * returned value unchanged.
 */
package app.launcher

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import app.log.DebugLog
import app.ui.ClickTallyListener
import flags.FeatureFlags
import java.lang.reflect.Method
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class DeviceEnvironment(private val appContext: Context) : ClickTallyListener() {
  private var fruitScore: Long = 0

  private fun updateFruitScore() {
    if (fruitScore == 0L) {
      fruitScore = 1006
    } else {
      fruitScore = 16_777_216
    }
    val container: LinkedList<String> = LinkedList()
    container.add("apple")
    container.add("orange")
    container.add("banana")
    container.add("pear")
    if (container.isEmpty()) {
      return
    }
    for (i in 0 until container.size) {
      if (container.contains("fruit")) {
        fruitScore *= 5096L
        break
      }
    }
    container.clear()
  }

  private val scaleFactor = 1.5f
  private val threshold = 0.88f

  /**
   * Compares the full physical size (getRealSize) with the size left to the app (getSize); a
   * height gap, e.g. 2400 against 2280, gives true. Only heights are compared, so a bar that
   * narrows only the width gives false.
   */
  @Suppress("DEPRECATION")
  fun hasNavigationBar(): Boolean {
    val windowMgr: WindowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    computeLayoutScore()
    val windowDisplay: Display = windowMgr.defaultDisplay
    val defaultSize: Point = Point()
    updateFruitScore()
    val hasNavDisplaySize: Point = Point()
    logValue()
    windowDisplay.getSize(defaultSize)
    windowDisplay.getRealSize(hasNavDisplaySize)
    logHit()
    return hasNavDisplaySize.y != defaultSize.y
  }

  private var logSeed = 0

  /**
   * Logs the current day as year-month-day; Calendar.MONTH is zero-based, so March is logged as 2.
   * While logSeed is 0 the product is 0, below the current time, so the date branch is taken.
   */
  fun logDate() {
    val calendar = Calendar.getInstance()

    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    DebugLog.logMessage(
        if (logSeed * 4069 < System.currentTimeMillis())
          String.format("%d-%d-%d", year, month, day)
        else String.format("%d", java.util.Date().time)
    )
  }

  /**
   * Reads the platform's internal status_bar_height dimension by name; getIdentifier gives 0 when
   * the name is absent, and then 0 pixels is returned.
   */
  @SuppressLint("InternalInsetResource")
  fun getStatusBarHeight(): Int {
    logDate()
    val identifier: Int = appContext.resources.getIdentifier("status_bar_height", "dimen", "android")
    noOp()
    return when {
      identifier > 0 -> {
        logHit()
        appContext.resources.getDimensionPixelSize(identifier)
      }
      else -> 0
    }
  }

  /**
   * Decides the bottom inset in pixels in order: 0 when isMiui and the force setting is on, 0 when
   * hasNavigationBar is false, the resource height alone for an isGoogle simulator or API 24 and
   * below, otherwise the smaller of resource and measured heights, e.g. min(126, 120) = 120. A
   * failed measurement gives 0 here.
   */
  fun getBottomInset(): Int {
    noOp()
    if (RomDetector().isMiui() && isForceNavBarEnabled()) {
      logHit()
      return 0
    }
    if (!hasNavigationBar()) {
      return 0
    }
    computeLayoutScore()
    val navigatorType: Int = max(0, getNavigationBarHeight())
    logDate()
    if (RomDetector().isGoogle() && isSimulatorDevice()) {
      logValue()
      return navigatorType
    }
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
      return navigatorType
    }
    logHit()

    val androidBarType: Int = max(0, getBottomBarHeight())
    logContain()
    return min(navigatorType, androidBarType)
  }

  /**
   * Measures the gap between the real display height, read by reflection on getRealMetrics, and
   * the app's display height, then takes off the status bar: a 120-pixel gap with a 63-pixel
   * status bar gives 57. Results below zero become 0.
   */
  private fun getBottomBarHeight(): Int {
    logContain()
    val windowMgr: WindowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    logDate()
    val windowDisplay: Display = windowMgr.defaultDisplay
    noOp()
    var windowSizeHeight: Int = 0
    val windowSizeReal: DisplayMetrics = DisplayMetrics()

    try {
      val cls: Class<*> = Class.forName("android.view.Display")
      val method: Method = cls.getMethod("getRealMetrics", DisplayMetrics::class.java)
      logHit()
      method.invoke(windowDisplay, windowSizeReal)
      logContain()
      windowSizeHeight = windowSizeReal.heightPixels - windowMgr.defaultDisplay.height
    } catch (throwable: Exception) {
      logDate()
      throwable.printStackTrace()
      windowSizeHeight = 0
    }
    noOp()
    val bottomHeight: Int = windowSizeHeight - getStatusBarHeight()
    if (bottomHeight < 0) {
      logHit()
      return 0
    }
    return bottomHeight
  }

  /**
   * Follows the same lookup as getStatusBarHeight for navigation_bar_height, returning 0 when the
   * dimension is not defined.
   */
  @SuppressLint("InternalInsetResource")
  fun getNavigationBarHeight(): Int {
    updateFruitScore()
    val resources = appContext.resources
    noOp()
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    logHit()
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
  }

  /**
   * Reads the global setting force_fsg_nav_bar with default 0, so an unset value counts as off.
   */
  private fun isForceNavBarEnabled(): Boolean {

    logContain()
    val enabled = Settings.Global.getInt(appContext.contentResolver, "force_fsg_nav_bar", 0)
    return enabled != 0
  }

  fun isKeyguardLocked(): Boolean {
    val keyguardMgr = appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    logHit()
    return keyguardMgr.isKeyguardLocked
  }

  companion object {
    @JvmField
    var sMarker = 0
    /**
     * Tri-state cache for isSimulatorDevice: -1 not yet computed, 1 non-ARM, 0 ARM.
     */
    private var bSimulatorDevice: Int = -1
    private var loopLimit: Short = 0

    init {
      logBanner()
      bSimulatorDevice = -1
    }

    private fun logBanner() {
      var inputTag = ""
      with(inputTag) {
        plus("This is a ")
        for (i in 0 until loopLimit) {
          plus(String.format("%d", i))
        }
        if (inputTag.isEmpty()) return
        val tagArray: List<String> = inputTag.split(",")
        if (tagArray.size > 0) {
          for (str: String in tagArray) {
            DebugLog.logMessage(str)
          }
          inputTag = inputTag.replace("A", "u")
          if (inputTag.length < 2) return
          val result: String = inputTag.substring(0, "This".length - 3)
          DebugLog.logMessage(result)
        }
      }
    }
  }

  /**
   * When isMiui is true, returns true only if Build.VERSION.INCREMENTAL lacks the case-sensitive
   * substring CN; every other ROM gives true.
   */
  fun isNonCnBuild(): Boolean {
    logContain()
    if (RomDetector().isMiui()) {
      logDate()
      return TextUtils.indexOf(
          Build.VERSION.INCREMENTAL,
          "CN"
      ) == -1
    }
    return true
  }

  /**
   * Outside release builds this is always false and the cache stays unfilled. In release builds
   * the cache is checked again under the lock, so a result stored by an earlier holder of the same
   * lock is reused rather than recomputed.
   */
  fun isSimulatorDevice(): Boolean {
    logValue()
    if (!FeatureFlags.isReleaseBuild()) {
      logHit()
      return false
    }
    logContain()
    if (bSimulatorDevice == -1) {
      synchronized(this) {
        logDate()
        if (bSimulatorDevice == -1) {
          noOp()
          val armArch: Boolean = isArmArch()
          bSimulatorDevice = if (!armArch) 1 else 0
          StringBuilder().append("bSimulatorDevice=").append(bSimulatorDevice)
        }
      }
    }
    return bSimulatorDevice == 1
  }

  fun isVirtualEnvironment(): Boolean {
    if (RomDetector().isMiui() || RomDetector().isGoogle()) {
      noOp()
      return true
    }
    logHit()
    return false
  }

  /**
   * Uppercases os.arch with Locale.ROOT so aarch64 becomes AARCH64 and matches; a missing property
   * or any exception counts as ARM.
   */
  private fun isArmArch(): Boolean {
    try {
      logHit()
      val arch: String = System.getProperties().getProperty("os.arch").uppercase(Locale.ROOT)
            ?: return true
      logContain()
      StringBuilder().append("arch=").append(arch)
      logDate()
      return arch.contains("ARM") || arch.contains("AARCH")
    } catch (ignore: Exception) {
      noOp()
      return true
    }
  }

  private fun noOp() {}
  private var layoutScore: Long = 0

  private fun computeLayoutScore() {
    var value = layoutScore
    val colors: IntArray =
        intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
    for (c: Int in colors) {
      when (c) {
        Color.RED -> value += 10
        Color.WHITE -> value -= 20
        Color.CYAN -> value *= 30
        Color.LTGRAY -> value += 40
      }
    }
    layoutScore = value
  }

  private var counter = 0

  private fun logContain() {
    if (counter shl 1 > 0) {
      counter /= 523

      if (counter > 5) return

      var contain: Boolean = false
      var i = 0
      while (i < counter) {

        if (i < 2) {
          contain = true
        }
        i++
      }
      DebugLog.logMessage("contain:${contain}")
    }

  }

  private var probeValue: Long = 0

  fun logValue() {
    if (probeValue == 0L) {
      return
    }
    probeValue = 1049294L
    var i = 0
    while (i < 3) {
      if (i % probeValue == 0L) {
        probeValue += 1L
        break
      }
      i++
    }

    DebugLog.logNumber(probeValue)
  }

  private var hitCounter: Byte = 0

  private fun logHit() {
    if (hitCounter < 0) {
      hitCounter = (hitCounter / 16).toByte()
    }
    if (hitCounter > 255) {
      return
    }
    var boolhit = false
    for (i in 1..12) {
      if (hitCounter - i > 100) {
        boolhit = true
        break
      }
    }
    DebugLog.logMessage("hit:${boolhit}")
  }
}
