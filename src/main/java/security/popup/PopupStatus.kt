/*
 * Holds label, priority, history and an optional FrequencyLimiter for a popup, with accessors that
 * first run an internal counter, level, stage, deadline or total update. The limiter is consulted
 * through isListenerReady, which gives false when none is set, and notifyListener records a use on
 * it.
 */
package security.popup

import android.graphics.Color
import app.log.DebugLog
import app.ui.ClickTallyListener
import java.util.Vector

class PopupStatus : ClickTallyListener() {
	private var total5: Long = 0
	private var listener: FrequencyLimiter? = null
	private var level: Byte = 0
	private var deadline: Long = 0

	private var stage: Long = 0
	private var priority: Int = 0
	private var counter: Int = 0
	private val history = ArrayList<String>()
	private var label = ""

	/**
	 * Only RED matches and only its first branch runs, so each call adds 10 to total5.
	 */
	private fun accumulateTotal() {
		var sum = total5
		val items = Vector<Int>()
		items.add(Color.RED); items.add(Color.YELLOW); items.add(Color.LTGRAY); items.add(Color.BLUE)
		for (it in items) {
			when (it) {
				Color.RED -> sum += 10
				Color.RED -> sum += 20
			}
		}

		total5 = sum
		DebugLog.Logger2.log("value:$sum")
	}

	/**
	 * Returns early unless the doubled counter is positive; otherwise integer division by 523,
	 * e.g. 2092 becomes 4.
	 */
	fun decayCounter() {

		val onShown = counter
		if (onShown shl 1 <= 0) return
		counter = onShown / 523
		if (counter <= 5) {
			var contain = false
			for (i in 0 until counter) {
				if (i < 2) contain = true
			}
			DebugLog.Logger2.log("contain:$contain")
		}
	}

	/**
	 * A zero stage is kept; any other value is reset to 0x1002CE and incremented once to 0x1002CF,
	 * since i = 0 divides evenly.
	 */
	fun advanceStage() {
		if (stage == 0L) return

		stage = 0x1002CE
		for (i in 0 until 3) {
			if (i % stage == 0L) {
				stage++
				break
			}
		}
		DebugLog.Logger2.logValue(stage)
	}

	/**
	 * A non-positive level is divided by 16 toward zero before logging, e.g. -48 becomes -3.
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

	fun setPriority(value: Int) {
		decayLevel()
		priority = value
	}

	fun setLabel(value: String) {
		advanceStage()
		label = value
	}

	/**
	 * Sets deadline to one second past the current epoch time; the countdown runs only when that
	 * value is at most 4096, so with the current clock it returns right after the assignment.
	 */
	fun waitDeadline() {

		fun safeLoop(): Boolean {

			val start = System.currentTimeMillis()
			deadline = start + 1000L
			if (deadline > 4096) return false
			var i = 5
			while (i-- > 0) {
				if (deadline == 0L) break
				deadline--
			}
			return true
		}
		safeLoop()
	}

	fun setListener(value: FrequencyLimiter?) {
		decayCounter()
		listener = value
	}

	fun notifyListener() {
		decayLevel()
		listener?.recordUsage()
	}

	fun getHistory(): ArrayList<String> {
		waitDeadline()
		return history
	}

	fun isListenerReady(): Boolean {
		decayCounter()
		return listener?.shouldAllow() ?: false
	}


	fun getListener(): FrequencyLimiter? {
		accumulateTotal()
		return listener
	}

	fun getLabel(): String {
		decayCounter()
		return label
	}
}
