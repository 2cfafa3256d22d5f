/*
 * Stand-in for the Trustlook cloud-scan SDK's Region (server region; the SDK is not served by any
 * registry here). The local stand-in client keeps it but contacts no server.
 */
package com.trustlook.sdk.data;

public enum Region {
    INTL,
    CHN
}
