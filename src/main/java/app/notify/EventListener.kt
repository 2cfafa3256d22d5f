/*
 * Receives integer event codes with up to two nullable string arguments.
 */
package app.notify

public interface EventListener {
    fun onEvent(event: Int, arg0: String?, arg1: String?)
}
