package com.belrivex.scanner.adsdkcore.core;

/**
 * Result codes of ad loads and shows, reported as "infoc_errcode". SDK errors are reported with
 * the SDK's own code instead.
 */
public enum QTAdErrorCode {
    ERROR_SUCCESS(0),
    ERROR_UNKNOWN(1),
    ERROR_INVALIDATE_PARAM(2),
    ERROR_SHOW_NO_SUPPORT_AD_TYPE(3),
    ERROR_SHOW_NO_AD(4),
    ERROR_AD_LOADING_QUEUE_FULL(5),
    ERROR_UNIT_CONFIG_NOT_FIND(6),
    ERROR_NO_AD_LOADER(7),
    ERROR_AD_WAIT_SDK_INIT_TO_LOAD_AD(8),
    ERROR_AD_DISABLE(9),
    ERROR_AVOID_SIMULATOR(10),
    ERROR_CLICK_COUNT_LIMITED(11),
    ERROR_SHOW_INTERVAL_LIMITED(12),
    ERROR_SHOW_COUNT_LIMITED(13),
    ERROR_AD_LOAD_INTERVAL(14),
    ERROR_APP_NOT_FOREGROUND(15),
    ERROR_AD_CFG_SCENE_IS_DISABLE(16),
    ERROR_SDK_NOT_INITIALIZED(17);

    private final int value;

    QTAdErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
