package base

/**
 * Common base of the reminder popups (SecurityPopup): a popup id's content builder.
 */
open class BasePopup
