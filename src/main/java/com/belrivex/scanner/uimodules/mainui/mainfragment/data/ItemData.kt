/*
 * Pairs a menu row with its kind, and the kind's enum constant carries the icon and title resource
 * ids the row exposes.
 */
package com.belrivex.scanner.uimodules.mainui.mainfragment.data

import com.belrivex.scanner.R

/** A row of the others page's menu: its kind, icon and title. */
class ItemData(val type: ItemType) {

    /**
     * Icons come from the platform's drawables and titles from the app's strings.
     */
    enum class ItemType(val iconRes: Int, val titleRes: Int) {
        Setting(android.R.drawable.ic_menu_preferences, R.string.screens_menu_settings),
        PrivacyPolicy(android.R.drawable.ic_menu_view, R.string.screens_menu_privacy),
        TermsOfService(android.R.drawable.ic_menu_agenda, R.string.screens_menu_terms),
        Feedback(android.R.drawable.ic_menu_edit, R.string.screens_menu_feedback),
        AboutUs(android.R.drawable.ic_menu_info_details, R.string.screens_menu_about)
    }

    val iconRes: Int
        get() = type.iconRes

    val titleRes: Int
        get() = type.titleRes
}
