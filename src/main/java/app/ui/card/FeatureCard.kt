package app.ui.card

import android.view.View

/**
 * A card of the others page's tools bar. The bar adds [getRootView] hidden, calls
 * [setupClickAction] once, [refresh] off the layout pass, then shows the card while [shouldShow]
 * holds and fills it with [updateCard].
 */
abstract class FeatureCard {

    abstract fun getRootView(): View?

    abstract fun setupClickAction()

    /** Reads the state the card shows. */
    abstract fun refresh()

    abstract fun shouldShow(): Boolean

    /** Writes the state read by [refresh] into the views. */
    abstract fun updateCard()
}
