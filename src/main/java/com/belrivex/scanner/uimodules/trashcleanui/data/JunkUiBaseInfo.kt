package com.belrivex.scanner.uimodules.trashcleanui.data

import app.trash.category.ChildListener

/**
 * Base of the trash-clean list rows (category, sub-category, file): row type, shown title, size,
 * the parent that hears about changes, and the slide-out flag set when cleaning starts.
 */
open class JunkUiBaseInfo {

    enum class UiItemType { CATEGORY, SUBCATEGORY, ITEM, SUBITEM }

    /** A row's tick box: nothing, some or all of its children checked. */
    enum class CheckState { None, Part, All }

    private var itemType = UiItemType.ITEM
    private var name = ""
    private var size = 0L
    private var container: ChildListener? = null
    private var animate = false

    fun setUiItemType(type: UiItemType) {
        itemType = type
    }

    fun setItemType(type: UiItemType) = setUiItemType(type)

    fun getItemType(): UiItemType = itemType

    fun setName(name: String) {
        this.name = name
    }

    fun getTitle(): String = name

    fun setSize(size: Long) {
        this.size = size
    }

    /** The parent row that hears about changes to this row. */
    fun setChildListener(listener: ChildListener) {
        container = listener
    }

    fun setContainer(listener: ChildListener) = setChildListener(listener)

    /** Tells the parent row that this row changed. */
    fun notifyChanged() {
        container?.onChildChanged(this)
    }

    fun shouldAnimate(): Boolean = animate

    fun setShouldAnimate(animate: Boolean) {
        this.animate = animate
    }
}
