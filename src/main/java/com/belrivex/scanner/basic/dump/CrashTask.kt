package com.belrivex.scanner.basic.dump

import java.io.File

/** The crash handler's start-up work, run off the main thread: makes its dump folder ready. */
class CrashTask(private val handler: CrashHandler) : () -> Unit {

    override fun invoke() {
        val dir = File(CrashHandler.getContext(handler).filesDir, "dump")
        if (!dir.isDirectory) {
            dir.mkdirs()
        }
    }
}
