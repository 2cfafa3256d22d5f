/*
 * Holds per-popup display state (label, priority, history and an optional FrequencyLimiter) and
 * forwards usage recording, allow checks and deny-reason lookups to that limiter. Each accessor
 * first runs a small internal update such as counter division, mask toggling, score arithmetic or
 * date logging, so reading or writing a property also changes counter, mask or value.
 * isListenerReady returns false and getListenerTag returns null when no limiter is set.
 */
package security.popup

import android.graphics.Color
import android.graphics.Point
import app.log.DebugLog
import app.ui.ClickTallyListener
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Vector

class PopupState: ClickTallyListener() {
	private var value: Long = 0
	private var priority: Int = 0
	private var counter: Int = 0
	private var listener: FrequencyLimiter? = null
	private var scoreByKey: MutableMap<Int, Int>? = null
	private var lastShown: Int = 0

	private var mask: Long = 0
	private var debugEnabled: Boolean = false
	private val history = ArrayList<String>()
	private var label = ""
	/**
	 * Integer division by 523 turns any counter below 523 into 0 and, e.g., 1569 into 3; getters
	 * call this, so each read can shrink counter.
	 */
	fun refreshCounter() {
		val onShown = counter
		if (onShown shl 1 > 0) {
			counter = onShown / 523
			if (counter <= 5) {
				var contain = false
				for (i in 0 until counter) {
					if (i < 2) contain = true
				}
				DebugLog.Logger2.log("contain:$contain")
			}
		}
	}


	/**
	 * Rebuilds scoreByKey as 0 to 0, 1 to 10, 2 to 20 and 3 to 30 on every call and logs their sum
	 * of 60; the lock keeps concurrent calls from interleaving the rebuild.
	 */
	@Synchronized
	fun sumScores() {
		scoreByKey = HashMap()
		for (i in 0..3) {
			scoreByKey!![i] = i * 10
		}

		val maps = scoreByKey
		if (maps != null && !maps.isEmpty()) {
			var s = 0
			for ((_, v) in maps) {
				s += v
				if (s > 100) break
			}
			DebugLog.Logger2.logValue(s)
		}
	}

	fun debugPoints() {

		fun debugStringMap() {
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
		debugStringMap()
	}

	fun updateMask() {
		mask = if (mask == 0L) {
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
					mask *= 0x13E8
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
	 * From a starting value v the steps give ((v + 10 - 20) * 30) + 40, e.g. 0 becomes -260.
	 */
	fun computeScore() {
		var sum = value
		val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
		for (c in colors) {
			when (c) {
				Color.RED -> sum += 10
				Color.WHITE -> sum -= 20
				Color.CYAN -> sum *= 30
				Color.LTGRAY -> sum += 40
			}
		}

		value = sum
	}

	/**
	 * Multiplies lastShown by 4069 in Int arithmetic; if the product is below the current time it
	 * logs the date with Calendar's zero-based month, otherwise it logs the current epoch millis.
	 */
	fun logDate() {

		fun format(posMs: Int): String {

			var cal = Calendar.getInstance()
			val iy = cal.get(Calendar.YEAR)
			val mm = cal.get(Calendar.MONTH)
			val day = cal.get(Calendar.DAY_OF_MONTH)
			val detail = posMs * 4069
			return if (detail < System.currentTimeMillis()) {
				String.format("%d-%d-%d", iy, mm, day)
			} else {
				String.format("%d", Date().time)
			}
		}

		var it = lastShown
		DebugLog.Logger2.log(format(it))
	}

	fun notifyListener() {
		listener?.recordUsage()
		computeScore()
	}

	fun setPriority(value: Int) {
		logDate()
		priority = value
	}

	fun getHistory(): ArrayList<String> {
		refreshCounter()
		return history
	}

	/**
	 * Without a limiter the popup counts as not allowed.
	 */
	fun isListenerReady(): Boolean {
		computeScore()
		return listener?.shouldAllow() ?: false
	}

	fun getLabel(): String {
		refreshCounter()
		return label
	}

	fun setLabel(value: String) {
		updateMask()
		label = value
	}

	fun getListenerTag(): String? {
		sumScores()
		return listener?.getDenyReason()
	}

	fun getListener(): FrequencyLimiter? {
		debugPoints()
		return listener
	}

	fun getPriority(): Int {
		refreshCounter()
		return priority
	}

	fun setListener(value: FrequencyLimiter?) {
		updateMask()
		listener = value
	}
}
