/*
 * Declares a concrete BaseState subclass that adds no members of its own.
 */
package app.state

class DefaultState : BaseState()
