/*
 * Stand-in for one finding of an outside Wi-Fi security checking client that the code imports as
 * wificlient.* (no registry serves it): which check ran on the connected network and whether the
 * network passed it.
 */
package wificlient;

public class WifiConnection {
    public enum Check {
        /** The network's encryption (open and WEP networks fail). */
        Encryption,
        /** A captive portal (sign-in page) stands between the network and the internet. */
        CaptivePortal,
        /** The network is metered; informational, never a risk. */
        Metered
    }

    public enum Security {
        Open,
        Wep,
        Wpa,
        Wpa2,
        Wpa3,
        Unknown
    }

    public final Check check;
    /** Whether what the check looks for is there (weak encryption, a portal, metering). */
    public final boolean found;
    /** Whether the network passed the check. */
    public final boolean safe;
    /** For the encryption check: the security type found. */
    public final Security security;

    public WifiConnection(Check check, boolean found, boolean safe, Security security) {
        this.check = check;
        this.found = found;
        this.safe = safe;
        this.security = security;
    }
}
