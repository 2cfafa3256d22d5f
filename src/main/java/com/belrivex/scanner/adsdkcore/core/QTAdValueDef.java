package com.belrivex.scanner.adsdkcore.core;

/**
 * Value definitions of the ad core.
 */
public final class QTAdValueDef {
    private QTAdValueDef() {
    }

    /**
     * Ad format of a placement; the value is the "s_adtype" code of the unit config.
     */
    public enum QTAdType {
        Null(0),
        AppOpenAd(1),
        InterstitialAd(2),
        NativeAd(3);

        private final int value;

        QTAdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
