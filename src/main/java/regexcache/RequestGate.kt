/*
 * Single-method contract deciding whether a request may proceed; CircuitBreaker implements and
 * wraps it.
 */
package regexcache

interface RequestGate {

    fun allowRequest(): Boolean
}
