/*
 * A static CacheSource helper that supplies an empty class list and logs a rounded number worked
 * out from the shared static scale.
 */
package com.velrinia.core.db.cache;

import app.log.Logger2;

import java.util.Collections;
import java.util.List;

public final class RoundingUtil implements CacheSource {

    public static float scale;

    public static List<Class<?>> emptyClasses() {
        // Logs first, then returns the immutable empty list from Collections.
        logRounded();
        return Collections.emptyList();
    }

    /**
     * Rounds depending on how {@link #scale} compares to 2.71 and logs the result.
     */
    public static void logRounded() {
        // With the default scale of 0, which is below 2.71, it logs Math.round(2.71f) = 3. A scale
        // of 3.6 logs 4, exactly 2.71f logs round(5.42) = 5, and NaN fails every comparison and
        // logs 0.
        int roundUp = 0;
        if (scale > 2.71f) {
            roundUp = Math.round(scale);
        } else if (scale < 2.71f) {
            roundUp = Math.round(2.71f);
        } else if (scale == 2.71f) {
            roundUp = Math.round(scale + 2.71f);
        }
        Logger2.logInt(roundUp);
    }
}
