package app.scheduler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Owns a session's blocks in [scope]; they run on [dispatcher].
 */
class Session(val scope: CoroutineScope, val dispatcher: CoroutineDispatcher)
