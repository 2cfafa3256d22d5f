/*
 * Declares what a per-ad-type queue exposes: its ad type, the load status of one unit id, and a
 * level setting.
 */
package com.belrivex.scanner.adsdkcore.core.loader.data;

import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;

public interface AdQueueApi {
    QTAdValueDef.QTAdType getAdType();

    IQTAdDataQueue.QELoadStatus getLoadStatus(String unitId);

    void setLevel(int level);
}
