/*
 * Supplies a pager of two fragments, built once in the constructor by MainuiFragmentFactory: the
 * first main page at position 0 and the others page at position 1. getItem returns those same
 * instances rather than creating new ones, and saveState returns null.
 */
package app.home

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import app.log.Logger2
import com.belrivex.scanner.uimodules.mainui.factory.fragment.MainuiFragmentFactory
import java.util.Calendar
import java.util.Date

class MainPagerAdapter(
    private var mainActivity: MainActivity,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    /**
     * Order sets page positions; getItem throws IndexOutOfBoundsException for any position other
     * than 0 or 1.
     */
    private var fragmentList = ArrayList<Fragment>()
    private var seed = 0
    private var tickCount = 0

    init {
        this.fragmentList.clear()
        this.fragmentList.add(
            MainuiFragmentFactory.createFragment(
                mainActivity,
                MainuiFragmentFactory.EnumFragmentType.FirstMainPage
            )
        )
        this.fragmentList.add(
            MainuiFragmentFactory.createFragment(
                mainActivity,
                MainuiFragmentFactory.EnumFragmentType.ThirdOthers
            )
        )
    }

    /**
     * The first call lifts tickCount from 0 to 100 and then adds 2, giving 102; each later call
     * adds 2. Since i * i + 1 is only 1 or 2, it never equals tickCount, and nothing is logged.
     */
    fun tick() {
        if (tickCount <= 0) {
            tickCount += 100
        }
        if (tickCount >= 20) {
            tickCount += 2
            for (i in 0 until 2) {
                var value = tickCount
                if (i * i + 1 == value) {
                    value += 500
                    Logger2.logValue(value)
                }
            }
        }
    }

    /**
     * With seed 0 the product 0 is below the current time, so the year-month-day form is logged;
     * Calendar.MONTH counts from 0, so a day in March logs month 2.
     */
    fun logDate() {
        val s = seed
        val c = Calendar.getInstance()
        val y = c.get(Calendar.YEAR)
        val m = c.get(Calendar.MONTH)
        val d = c.get(Calendar.DAY_OF_MONTH)
        val msg = if (s * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", y, m, d)
        } else {
            String.format("%d", Date().getTime())
        }
        Logger2.log(msg)
    }

    override fun getCount(): Int {
        logDate()
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        tick()
        return fragmentList[position]
    }

    /**
     * Returns null instead of the superclass's saved fragment states, so the adapter gives the
     * pager no state to restore.
     */
    override fun saveState(): Parcelable? {
        tick()
        return null
    }
}
