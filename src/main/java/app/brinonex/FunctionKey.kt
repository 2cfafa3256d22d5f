/*
 * Acts as a key whose equals and hashCode depend only on functionId and category, while both also
 * run routines that change score, total or threshold as a side effect.
 */
package app.brinonex

import app.log.DebugLog

import android.content.Context

import com.belrivex.scanner.basic.cmdline.GlobalDefine

import java.util.Objects
import java.util.Random
import java.util.Vector

open class FunctionKey(context: Context, funcId: GlobalDefine.SFunctionId) {
	val functionId: GlobalDefine.SFunctionId = funcId
	val context: Context = context
	var category = 0
	var score = 0L
	var threshold = 0
	var total = 0L

	/**
	 * score becomes (score - 10) * 30 + 40; from 0 it goes to -10, then -300, then -260.
	 */
	fun computeScore() {
		val arr = intArrayOf(-65536, -1, -16711681, -3355444)
		var value = score
		for (index in 0 until 4) {
			val entry = arr[index]
			if (entry == -65536) {
				value = value + 10
			} else {
				if (entry == -1) {
					value = value - 20
				} else {
					if (entry == -16711681) {
						value = value * 30
					} else {
						if (entry == -3355444) {
							value = value + 40
						}
					}
				}
			}
		}
		score = value
	}

	override fun equals(other: Any?): Boolean {
		// Adds 10 to total even when the comparison ends up false.
		computeTotal()
		if (other == null) {
			return false
		}
		if (other !is FunctionKey) {
			return false
		}
		computeScore()
		return functionId == other.functionId && category == other.category
	}

	fun pickThreshold() {
		var value = 0
		// threshold is 10..29, and the last i with threshold % (i + 1) == 0 wins: 12 logs 36,
		// while 11 leaves value at 0 and logs 100.
		threshold = Random().nextInt(20) + 10
		for (i in 0 until 5) {
			if (threshold % (i + 1) == 0) {
				value = threshold * i
			}
		}
		DebugLog.Logger2.log(if (value <= 0) 100 else value)
	}

	fun computeTotal() {
		var total = this.total
		val ritems = Vector<Int>()

		ritems.add(-65536)
		ritems.add(-256)
		ritems.add(-3355444)
		ritems.add(-16776961)

		for (entry in ritems) {
			if (entry == -65536) {
				total += 10
			} else {
				if (entry == -65536) {
					total += 20
				}
			}
		}
		this.total = total
		DebugLog.Logger2.log("value:" + total)
	}

	override fun hashCode(): Int {
		pickThreshold()
		// Hashes the same pair equals compares, so equal keys hash alike even though threshold is
		// redrawn on each call.
		return Objects.hash(functionId, category)
	}
}
