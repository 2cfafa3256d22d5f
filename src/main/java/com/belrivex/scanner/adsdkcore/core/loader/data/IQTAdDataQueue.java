package com.belrivex.scanner.adsdkcore.core.loader.data;

/**
 * Queue of loaded ads of one ad unit.
 */
public interface IQTAdDataQueue {
    /** Load state of a queue, from the states of the ads in it. */
    enum QELoadStatus {
        Null,
        Loading,
        LoadFailed,
        Available,
        OutTime
    }

    /** Number of ads at which the queue counts as full; values below 1 count as 1. */
    void setMinSize(int size);
}
