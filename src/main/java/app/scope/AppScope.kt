package app.scope

import kotlinx.coroutines.CoroutineScope

/** The coroutine scope of a screen; its jobs end when the screen is destroyed. */
class AppScope(scope: CoroutineScope) : CoroutineScope by scope
