/*
 * Turns a page kind into a new fragment and attaches it to the given activity before returning it.
 */
package com.belrivex.scanner.uimodules.mainui.factory.fragment

import androidx.fragment.app.Fragment
import app.home.HomeFragment
import app.home.MainFragment
import com.belrivex.scanner.uimodules.mainui.AppMainActivity

/** Builds the pages of the main screen, each attached to the main activity. */
object MainuiFragmentFactory {

    enum class EnumFragmentType {
        FirstMainPage,
        ThirdOthers
    }

    @JvmStatic
    fun createFragment(activity: AppMainActivity, type: EnumFragmentType): Fragment {
        // This when has no else branch, so a new enum constant will not compile until it gets a
        // fragment here.
        val fragment = when (type) {
            EnumFragmentType.FirstMainPage -> MainFragment()
            EnumFragmentType.ThirdOthers -> HomeFragment()
        }
        fragment.attach(activity)
        return fragment
    }
}
