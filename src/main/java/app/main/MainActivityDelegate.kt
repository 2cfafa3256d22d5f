/*
 * Forwards every MainScreenHost call to the wrapped delegate and runs a side computation on each
 * one. The host queries first update balance, total or randomLimit. finish calls the delegate
 * before rebuilding values and logging their sum.
 */
package app.main

import android.content.Context
import android.graphics.Color

import androidx.fragment.app.FragmentActivity

import app.log.Logger2 as Logger

import app.functions.FunctionsManager

import app.scope.AppScope

import java.util.HashMap
import java.util.LinkedList
import java.util.Random

open class MainActivityDelegate(val delegate: MainScreenHost): MainScreenHost {
    lateinit var values: MutableMap<Int, Int>
    var balance = 0L
    var total = 0L
    var randomLimit = 0

    override fun available(): Boolean {
        computeBalance()
        return delegate.available()
    }

    override fun fragmentActivity(): FragmentActivity {
        initFruits()
        return delegate.fragmentActivity()
    }

    override fun functionsManager(): FunctionsManager {
        computeBalance()
        return delegate.functionsManager()
    }

    override fun getContext(): Context {
        pickRandomValue()
        return delegate.getContext()
    }

    override fun scope(): AppScope {
        pickRandomValue()
        return delegate.scope()
    }

    override fun finish() {
        delegate.finish()
        sumValues()
    }

    /**
     * The lock keeps two threads from swapping values while one is summing it.
     */
    @Synchronized
    fun sumValues() {
        values = HashMap()
        // Stores 0, 10, 20 and 30, so the sum is 60 and never passes 100. The log always shows 60.
        for (i in 0..3) {
            values.put(i, 10 * i)
        }

        if (values.isEmpty()) {
            return
        }
        var sum = 0
        for ((_, value) in values) {
            sum += value
            if (sum > 100) {
                break
            }
        }
        Logger.log(sum)
    }

    fun computeBalance() {
        var result = balance
        // Each call maps balance b to (b + 10 - 20) * 30 + 40. From 0 the steps are 10, -10, -300
        // and then -260.
        for (color in intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)) {
            when (color) {
                Color.RED -> result += 10
                Color.WHITE -> result -= 20
                Color.CYAN -> result *= 30
                Color.LTGRAY -> result += 40
                else -> run {}
            }
        }
        balance = result
    }

    fun pickRandomValue() {
        // nextInt(20) gives 0 to 19, so randomLimit falls in 10 to 29.
        randomLimit = Random().nextInt(20)
        randomLimit += 10
        var result = 0
        for (i in 0..4) {
            // The last i whose i + 1 divides randomLimit sets result. For 12, i = 3 wins and logs
            // 36. For 11, only i = 0 matches, so result is 0 and 100 is logged.
            if (randomLimit % (i + 1) == 0) {
                result = randomLimit * i
            }
        }
        Logger.log(if (result <= 0) 100 else result)
    }

    fun initFruits() {
        // The first call, with total at 0, sets it to 1006. Any later call sets it to 1 shl 24,
        // which is 16777216.
        total = if (total != 0L) 1L shl 24 else 1000L + 6
        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) {
            return
        }
        for (i in 0..<fruits.size) {
            if (fruits.contains("fruit")) {
                total *= 5000 + 96
                break
            }
        }
        fruits.clear()
    }

}
