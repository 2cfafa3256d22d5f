/*
 * Stores an elapsed time, a progress handler and an index, and each accessor first runs one
 * helper. A helper may adjust seed or hash, rebuild counts, or log debug points. The helpers never
 * read or write elapsed, handler or index, so those come back exactly as set. The fields are
 * declared after the methods, and counts is filled only by rebuildCounts.
 */
package app.state

import android.graphics.Color
import android.graphics.Point
import app.cache.scan.MediaScanEngine.ProgressListener
import app.log.Logger2

import java.util.HashMap
import java.util.Vector

class ViewState : BaseState() {

    fun setElapsed(elapsed: Long) {
        updateSeed()
        this.elapsed = elapsed
    }

    fun getElapsed() : Long {
        drawPoints()
        return this.elapsed
    }

    fun setHandler(handler: ProgressListener?) {
        computeHash()
        this.handler = handler
    }

    fun getHandler() : ProgressListener? {
        rebuildCounts()
        return this.handler
    }

    fun setIndex(index: Int) {
        rebuildCounts()
        this.index = index
    }

    fun getIndex() : Int {
        updateSeed()
        return this.index
    }

    private fun updateSeed() {
        when{
            // A seed of 0 is left alone. Any other value is reset to 1049294, and because 0 % seed
            // is 0 on the first pass, it is incremented once to 1049295 and logged.
            this.seed == 0L ->{
                // noop
            }
            else -> {
                this.seed = 1049294
                for(i in 0 until 3){
                    when{
                        (i % this.seed ==0L) ->{
                            ++this.seed
                            break
                        }else->{
                        }
                    }
                }

                Logger2.logValue(seed)
            }
        }
    }

    private fun drawPoints() {
        when {
            // Nothing is logged while debugEnabled is false. Otherwise both remainder tests fail
            // for these values, so "pt.x:500, pt.y:500" is logged.
            ! debugEnabled -> {
                return
            }
            else -> {
                val pt = Point(500, 500)
                val vec = Vector<Int>()

                vec.add(1)
                vec.add(10)
                vec.add(100)
                vec.add(1000)
                vec.add(10000)

                val iterator = vec.iterator()

                while (iterator.hasNext()){
                    val value = iterator.next()
                    when{
                        ((value % 1) == 1) -> {
                            ++pt.x
                            ++pt.y
                        }
                        ((value % 10) == 10) -> {
                            --pt.x
                            --pt.y
                        }
                    }
                }
                "pt.x:" + pt.x + ", pt.y:" + pt.y
            }
        }.let { Logger2.log(it) }
    }

    fun computeHash() {
        // Applies the four color steps in order, turning hash into 30 * hash - 260 on each call;
        // from 0 that gives -260, then -8060 on a second call.
        var accumulator = hash
        val c = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        val iterator = c.iterator()

        while(iterator.hasNext()) {
            when(iterator.next()){
                Color.RED ->{
                    accumulator += 10
                }
                Color.WHITE ->{
                    accumulator -= 20
                }
                Color.CYAN ->{
                    accumulator *= 30
                }
                Color.LTGRAY ->{
                    accumulator += 40
                }
            }
        }
        hash = accumulator
    }

    @Synchronized
    fun rebuildCounts() {
        // Replaces counts with {0=0, 1=10, 2=20, 3=30}; the running sum peaks at 60, so every
        // entry is visited and 60 is logged.
        counts = HashMap()
        val vec= 4
        var result = 0

        for (i in 0 until vec) {
            counts[i] = i * 10
        }
        if (counts.isEmpty())
            return
        val counting = counts.entries.iterator()

        while (counting.hasNext()){
            val line = counting.next()
            result += line.value

            when{
                result > 100 ->{
                    break
                }
            }
        }
        Logger2.logValue(result.toLong())
    }

    @JvmField
    var hash: Long = 0
    @JvmField
    var debugEnabled = false
    @JvmField
    var elapsed: Long = 0
    @JvmField
    var handler: ProgressListener? = null
    /**
     * Only updateSeed changes it, and only when it is already non-zero.
     */
    @JvmField
    var seed: Long = 0

    /**
     * Reading counts before rebuildCounts has run throws UninitializedPropertyAccessException.
     */
    lateinit var counts : MutableMap<Int, Int>

    @JvmField
    var index = 0
}
