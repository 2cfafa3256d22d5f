package display

/**
 * Per-page window style. It holds two switches that the pages set in their constructors under
 * several names: the first is the top (status bar) side, the second the bottom side. A fragment
 * pads its content by the status bar and navigation bar insets where they are on; an activity
 * draws behind a transparent status bar (first) and uses dark status-bar icons (second).
 */
class DisplayConfig {
    private var top = false
    private var bottom = false

    fun build(): DisplayConfig = this

    fun isTopPaddingEnabled(): Boolean = top

    fun isBottomPaddingEnabled(): Boolean = bottom

    private fun top(on: Boolean): DisplayConfig {
        top = on
        return this
    }

    private fun bottom(on: Boolean): DisplayConfig {
        bottom = on
        return this
    }

    fun setFullScreen(on: Boolean) = top(on)
    fun setTransparentStatusBar(on: Boolean) = top(on)
    fun setStatusBarTransparent(on: Boolean) = top(on)
    fun setTranslucentStatus(on: Boolean) = top(on)
    fun shouldRevealSuccess(on: Boolean) = top(on)
    fun setPrimaryFlag(on: Boolean) = top(on)
    fun setEnabled(on: Boolean) = top(on)
    fun setShowHeader(on: Boolean) = top(on)
    fun setFlagOne(on: Boolean) = top(on)

    fun setTranslucent(on: Boolean) = bottom(on)
    fun setLightStatusBar(on: Boolean) = bottom(on)
    fun setNavigationBarTransparent(on: Boolean) = bottom(on)
    fun cCallModeActive(on: Boolean) = bottom(on)
    fun setSecondaryFlag(on: Boolean) = bottom(on)
    fun setVisible(on: Boolean) = bottom(on)
    fun setShowBack(on: Boolean) = bottom(on)
    fun setFlagTwo(on: Boolean) = bottom(on)
}
