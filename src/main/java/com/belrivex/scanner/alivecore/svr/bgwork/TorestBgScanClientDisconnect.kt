/*
 * Marks a TorestBgScanClient as Disconnected by passing it to the companion's updateStatus; the
 * empty checkState hook runs first.
 */
package com.belrivex.scanner.alivecore.svr.bgwork

import app.log.DebugLog

/**
 * Coroutine body that marks the [TorestBgScanClient] as disconnected.
 */
class TorestBgScanClientDisconnect(val client: TorestBgScanClient) {
    var sequence = 0L

    fun checkState() {
    }

    fun invokeSuspend() {
        checkState()
        TorestBgScanClient.updateStatus(client, TorestBgScanClient.ConnectionStatus.Disconnected)
        advanceSequence()
    }
    fun advanceSequence() {
        // Does nothing while sequence is 0, its starting value.
        if (sequence == 0L)
            return
        sequence = 0x1002CEL
        for (i in 0 until 3) {
            if (i % sequence == 0L) {
                sequence += 1
                break
            }
        }
        DebugLog.logLong(sequence)
    }
}
