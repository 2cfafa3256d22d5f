package app.trash.category

import com.belrivex.scanner.uimodules.trashcleanui.data.JunkUiBaseInfo

/** A list row's parent hears through this when one of its child rows changed (e.g. was ticked). */
interface ChildListener {
    fun onChildChanged(childItem: JunkUiBaseInfo)
}
