/*
 * Holds an app's package name and optional icon drawable for a popup, with equality, hashing and
 * text built from those two values only. Each read through getPkgName or getIconDrawable first
 * updates one of two private Long counters that no other member reads, so the returned values are
 * always the constructor's.
 */
package security.popup

import android.graphics.Color
import android.graphics.drawable.Drawable
import app.log.DebugLog
import java.util.Vector

data class AppInfo2(private var pkgName:String,private var iconDrawable:Drawable?){
    private var mix = 0L
    private var hashSeed = 0L

    // Busy-work counter; does not affect the stored values
    fun mixHash(){
        // Only the RED entry matches, so each call adds exactly 10 before logging: from 0 the
        // first call stores 10, the second 20.
        hashSeed = hashSeed.let {total ->
            var value = total
            val stateList = Vector<Int>()
            stateList.add(Color.RED)
            stateList.add(Color.YELLOW)
            stateList.add(Color.LTGRAY)
            stateList.add(Color.BLUE)
            stateList.forEach {
                value = when(it){
                    Color.RED -> {
                        value.plus(10)
                    }
                    else -> value
                }
            }
            value
        }
        DebugLog.Logger2.logMessage("value:$hashSeed")
    }

    // Busy-work counter; does not affect the stored values
    fun mixValue(){
        // WHITE and CYAN change the value and skip the shared add through continue, so from 0 the
        // steps give 10, -10, -300, -260, and each call maps m to (m + 10 - 20) * 30 + 40.
        mix = mix.let {
            var value = it
            for (color in arrayOf(Color.RED,Color.WHITE,Color.CYAN,Color.LTGRAY)) {
                val delta = when(color){
                    Color.RED -> {
                        10
                    }
                    Color.WHITE -> {
                        value = value.minus(20)
                        continue
                    }
                    Color.CYAN -> {
                        value = value.times(30)
                        continue
                    }
                    Color.LTGRAY -> {
                        40
                    }
                    else -> continue
                }
                value = value.plus(delta)
            }
            value
        }
    }
    fun getPkgName():String{
        mixValue()
        return pkgName
    }

    fun getIconDrawable():Drawable?{
        mixHash()
        return iconDrawable
    }

    /**
     * The two counters are left out of equals, hashCode and toString, so calling the getters never
     * changes how an instance compares or prints.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo2) return false

        if (pkgName != other.pkgName) return false
        // Icons compare with Drawable.equals, which is reference identity unless the subclass
        // overrides it, so two entries for one package with separately loaded drawables are
        // unequal.
        if (iconDrawable != other.iconDrawable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pkgName.hashCode()
        // Matches equals: a null icon adds 0, so the hash is then 31 times the name's hash.
        result = 31 * result + (iconDrawable?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppInfo(pkgName=$pkgName, iconDrawable=$iconDrawable)"
    }

}
