package com.belrivex.scanner.egnlib.viruskill.engineadapter;

/** State of the scan back-end: replaying the cached result or running the engine. */
public enum EngineScanStatus {
    Null,
    ScanningByCache,
    ScanningByEngine,
    ScanFinished,
    ScanCanceled
}
