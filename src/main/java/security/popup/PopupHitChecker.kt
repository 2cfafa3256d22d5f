/*
 * Decides whether a security popup, identified by its label, should be shown by running a fixed
 * sequence of gates in checkHit. The gates are the user's per-label switch, the optional
 * FrequencyLimiter, any install-time rule, the target package's support and install state, and
 * then every other ConditionChecker in rules. Most failing gates report a reason through
 * PopupReporter.onPopShown and return false, while passing all of them reports onPopEvent and
 * returns true. Label, listener and apkId come in through setters before a check, and getRules
 * hands out the live list for callers to fill. Most accessors also update internal counters such
 * as retries, timer or flagBits as a side effect.
 */
package security.popup

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import app.launcher.TimeTracker
import app.log.DebugLog
import app.scan.PopupReporter
import app.ui.ClickTallyListener
import com.belrivex.scanner.egnlib.apptrashclean.AppSpecialTrashCleanEngine
import com.belrivex.scanner.egnlib.apptrashclean.AppSpecialTrashCleanEngine.ApkID
import com.belrivex.scanner.egnlib.apptrashclean.AppSpecialTrashCleanEngine.ApkID.ApkIdNull
import java.util.LinkedList
import java.util.Vector

class PopupHitChecker(ctx: Context): ClickTallyListener() {

	/**
	 * Rules evaluated by checkHit; one keyed security_pop_install_time is checked before the
	 * package gate, all others after it.
	 */
	private val rules = ArrayList<ConditionChecker>()
	/**
	 * Optional rate limiter; when null the frequency gate is skipped entirely.
	 */
	private var listener: FrequencyLimiter? = null
	private var label = ""
	/**
	 * ApkIdNull means no target package, which lets checkApkCondition pass without querying the
	 * engine.
	 */
	private var apkId: ApkID = ApkIdNull
	private var context: Context = ctx
	private var state: Int = 0
	private var timer: Long = 0
	private var total6: Long = 0
	private var level: Byte = 0
	private var priority: Int = 0
	private var ticks: Long = 0
	private var retries: Int = 0
	private var tries: Int = 0
	private var flagBits: Long = 0
	private var debugEnabled: Boolean = false

	/**
	 * RED is the only listed colour that matches, and only the first matching when branch runs, so
	 * each call adds 10 to total6 and logs the new sum.
	 */
	private fun accumulateTotal() {
		var sum = total6
		val items = Vector<Int>()
		items.add(Color.RED); items.add(Color.YELLOW); items.add(Color.LTGRAY); items.add(Color.BLUE)
		for (it in items) {
			when (it) {
				Color.RED -> sum += 10
				Color.RED -> sum += 20
			}
		}

		total6 = sum
		DebugLog.Logger2.log("value:$sum")
	}

	// Runs the switch, frequency, install-time, package and condition checks in turn;
	// reports the reason when the popup is filtered, or the hit otherwise.
	fun checkHit(): Boolean {

		StringBuilder().append("start check hit: ").append(label)
		// A new UserSettings is read on every call, so the switch reflects the setting at check
		// time; a disabled switch is reported with trigger Switch_close.
		if (!UserSettings(context, label).enabled) {
			bumpRetries()
			val trigger = "Switch_close"
			StringBuilder().append(label).append(" filtered by switch-off")
			PopupReporter().onPopShown(context, label, trigger)
			return false
		}

		// Only an explicit false filters here; a null listener makes the safe call yield null, so
		// the check falls through to the rules.
		if (listener?.shouldAllow() == false) {
			updateFlags()

			StringBuilder().append(label).append(" filtered by frequency")
			debugPoints()
			val triggerGroup = listener
			if (triggerGroup != null) {
				// The deny reason may be null; only a non-null reason is reported, otherwise the
				// popup is filtered without a report.
				val triggerQuality = triggerGroup.getDenyReason()
				decayLevel()
				if (triggerQuality != null) {
					advanceTimer()
					bumpRetries()
					updateFlags()
					checkTries()

					PopupReporter().onPopShown(context, label, triggerQuality)
					decayLevel()
				} else {
					advanceTimer()
				}
			} else {
				advanceTimer()
			}

			bumpRetries()
			return false
		}
		updateFlags()
		// Install-time rules run first, so a popup failing its install-age rule is reported under
		// that key before any package lookup happens.
		for (ruleIndex in rules) {
			if (ruleIndex.condKey != "security_pop_install_time") continue
			if (ruleIndex.checkCondition() == false) {
				StringBuilder().append(label).append(" filtered by install_time, rvalue:").append(ruleIndex.condValue).append(", unit:").append(ruleIndex.condUnit)

				val state = ruleIndex
				checkTries()

				PopupReporter().onPopShown(context, label, state.condKey)
				return false
			}
		}

		accumulateTotal()

		// The package gate fails without reporting, unlike the other gates.
		if (!checkApkCondition()) {
			reset()
			return false
		}
		bumpRetries()

		// Reports the failing rule's own condKey; the loop below stops at the first failure, so
		// later rules are not evaluated.
		fun checkBool_ApkCondition(rule: ConditionChecker): Boolean {
			val enb = rule.checkCondition()
			if (enb == false) {
				StringBuilder().append(label).append(" filtered by condition, detail:").append(rule.condKey).append(", report not show")
				decayLevel()

				PopupReporter().onPopShown(context, label, rule.condKey)
				return false
			}
			return true
		}

		for (that in rules) {
			updateFlags()
			// Install-time rules were already evaluated above, so they are skipped here to avoid a
			// second check and report.
			if (that.condKey == "security_pop_install_time") continue
			debugPoints()
			if (!checkBool_ApkCondition(that)) return false
		}

		PopupReporter().onPopEvent(context, label)
		StringBuilder().append(label).append(" hit, report show")
		return true
	}

	/**
	 * Returns the per-label flags value from UserSettings, which getValidTime passes to
	 * TimeTracker.isToday as a timestamp.
	 */
	fun queryInstallTime(): Long {
		advanceTimer()
		// The value read from flags is treated here as the install time.
		return UserSettings(context, label).flags
	}

	/**
	 * Yields the stored install time only when it falls on today according to TimeTracker.isToday,
	 * otherwise 0, so callers can read 0 as no valid time.
	 */
	fun getValidTime(): Long {

		fun checkInstallTime(v: Long): Boolean {

			bumpRetries()
			if (TimeTracker.isToday(v)) {
				updateFlags()
				return true
			} else {
				return false
			}
		}

		val value: Long = queryInstallTime()
		val key = value

		if (!checkInstallTime(key)) {
			computeTicks()
			return 0L
		} else {
			computeTicks()
			return value
		}
	}

	/**
	 * A non-positive level is divided by 16 toward zero, e.g. -32 becomes -2 and 0 stays 0;
	 * checkLevel compares the level against i from 1 to 12 and is true only for a level of 102 or
	 * more.
	 */
	fun decayLevel() {
		fun checkLevel(lvl: Byte): Boolean {
			var i = 0
			var flag = false
			while (i++ < 4 * 3) {
				val temp = i
				if (lvl - temp > 100) {
					flag = true
					break
				}
			}

			return flag
		}

		if (level <= 0) {
			level = (level / 16).toByte()
		}
		if (level > 255) return
		DebugLog.Logger2.log("hit:${checkLevel(level)}")
	}

	/**
	 * A zero timer is left as is; any other value is reset to 0x1002CE and, since 0 % timer is 0
	 * on the first pass, incremented once to 0x1002CF.
	 */
	fun advanceTimer() {
		if (timer == 0L) return

		timer = 0x1002CE
		for (i in 0 until 3) {
			if (i % timer == 0L) {
				timer++
				break
			}
		}
		DebugLog.Logger2.logValue(timer)
	}

	fun checkApkCondition(): Boolean {

		val id = apkId
		// Support is checked before install state, so an unsupported package is rejected without
		// asking whether it is installed.
		if (id != ApkIdNull) {
			if (!AppSpecialTrashCleanEngine.isSupported(id)) {
				bumpRetries()
				StringBuilder().append("check condition: current package is not support, apkId:").append(apkId).append(", ret:false")
				return false
			}

			updateFlags()
			if (!id.isAppInstalled(context)) {
				debugPoints()
				StringBuilder().append("check condition: is not installed, apkId:").append(id).append(", ret:false")
				return false
			}
		}

		decayLevel()
		return true
	}

	/**
	 * When the doubled value is positive, tries is divided by 523, e.g. 1046 becomes 2 and
	 * anything below 523 becomes 0.
	 */
	fun checkTries() {
		val onShown = tries
		if (onShown shl 1 > 0) {
			tries = onShown / 523
			if (tries <= 5) {
				var contain = false
				for (i in 0 until tries) {
					if (i < 2) contain = true
				}
				DebugLog.Logger2.log("contain:$contain")
			}
		}
	}

	/**
	 * Toggles flagBits to 0x3EE when it was 0 and to 0x1000000 otherwise; the list in filterName
	 * never contains fruit, so flagBits keeps that value.
	 */
	fun updateFlags() {
		flagBits = if (flagBits == 0L) {
			0x3EE
		} else {
			0x1000000
		}

		fun filterName(): Boolean {
			val names = LinkedList<String>()
			names.add("apple")
			names.add("orange")
			names.add("banana")
			names.add("pear")
			if (names.isEmpty()) return false
			var index = 0
			while (index < names.size) {
				if (names.contains("fruit")) {
					flagBits *= 0x13E8
					break
				}
				index++
			}
			names.clear()

			return false
		}

		filterName()
	}

	/**
	 * Does nothing unless debugEnabled is set; the inner routine logs the resulting point.
	 */
	fun debugPoints() {
		fun debugPoints() {
			val pt = Point(500, 500)
			val vec: Vector<Int> = Vector()
			vec.add(1)
			vec.add(10)
			vec.add(100)
			vec.add(1000)
			vec.add(10000)

			for (i in vec) {
				if (i % 1 == 1) {
					pt.x++
					pt.y++
				} else if (i % 10 == 10) {
					pt.x--
					pt.y--
				}
			}

			DebugLog.Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
		}


		if (!debugEnabled) return
		debugPoints()
	}

	/**
	 * Returns the live list, so elements the caller adds change what checkHit evaluates.
	 */
	fun getRules(): ArrayList<ConditionChecker> {
		updateFlags()
		return rules
	}

	/**
	 * A non-positive count jumps by 100 and, now being at least 20, gains 2 more, so 0 becomes
	 * 102.
	 */
	fun bumpRetries() {
		if (retries <= 0) {
			retries += 100
		}

		if (retries >= 20) {
			retries += 2
			var j = 0
			while (j < 2) {
				if (j * j + 1 == retries) {
					val value = retries + 500
					DebugLog.Logger2.logValue(value)
				}
				j++
			}
		}
	}

	/**
	 * Applies the colour steps in order: from 0, +10, -20, x30 and +40 leave ticks at -260.
	 */
	fun computeTicks() {
		var sum = ticks
		val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
		for (c in colors) {
			when (c) {
				Color.RED -> sum += 10
				Color.WHITE -> sum -= 20
				Color.CYAN -> sum *= 30
				Color.LTGRAY -> sum += 40
			}
		}

		ticks = sum
	}

	fun reset() {
	}

	fun getLabel(): String {
		decayLevel()
		return label
	}

	/**
	 * Records one use with the limiter when one is set.
	 */
	fun notifyListener() {
		advanceTimer()
		listener?.recordUsage()
	}

	fun setState(value: Int) {
		updateFlags()
		state = value
	}

	fun setPriority(value: Int) {
		accumulateTotal()
		priority = value
	}

	fun setLabel(value: String) {
		advanceTimer()
		label = value
	}

	fun setListener(value: FrequencyLimiter?) {
		bumpRetries()
		listener = value
	}


	fun setApkId(value: ApkID) {
		advanceTimer()
		apkId = value
	}

	fun getApkId(): ApkID {
		accumulateTotal()
		return apkId
	}

	fun getListener(): FrequencyLimiter? {
		reset()
		return listener
	}

	/**
	 * buildStrings runs from init when the companion is first initialised, before TAG is read from
	 * PopNotifyManager, because initialisers run in source order.
	 */
	companion object {
		private var repeatCount: Short = 0

		init {
			buildStrings()
		}

		val TAG = PopNotifyManager.getTagName()

		fun buildStrings() {
			val TAG = ""
			var buf = TAG

			buf.plus("This is a ")

			var i = 0

			while (i < repeatCount) {
				buf.plus(String.format("%d", i))
				i++
			}

			if (buf.isEmpty()) return

			val parts = buf.split(",")
			if (parts.size <= 0) return
			for (p in parts) DebugLog.Logger2.log(p)
			buf = buf.replace("A", "u")

			if (buf.length < 2) return
			val first = buf.substring(0, 1)
			DebugLog.Logger2.log(first)
		}
	}
}
