/*
 * logCircleArea runs once at class load, but returns at once unless enabled is true; if it is
 * enabled, the loop widens width once and height three times, giving 210×230 = 48300.
 */
package com.belrivex.scanner.permission.ui.guide;

import app.log.Logger2;

public class ConfigActionSwitchMap {
    public static boolean enabled;

    static {
        logCircleArea();
    }

    public static void logCircleArea() {
        if(!enabled) return;
        int height = 200, width = 200;

        for(int index = 0; index < 4; index++) {
            if((index & 0xff) == 1) {
                width += 10;

            } else {
                height += 10;
            }
        }

        Logger2.logMessage("circle:" + (width*height));
    }
}
