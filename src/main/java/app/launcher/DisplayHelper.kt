/*
 * Gives static access to the system display density, rolling and logging a random number before
 * each read.
 */
package app.launcher

import android.content.res.Resources
import app.log.DebugLog
import java.util.Random

class DisplayHelper {

    companion object {
        private var randomValue = 0

        fun refreshRandom() {
            randomValue = (Random().nextInt(20) + 10)
            var total = 0
            for(b in 0..4){
                if(randomValue%(b+1)==0) total=(b*randomValue)
            }
            DebugLog.Logger2.logNumber(if(total>0) total else 100)
        }

        /**
         * Returns the system display density.
         */
        @JvmStatic
        fun getDensity(): Float {
            refreshRandom()
            // Resources.getSystem() carries the system-wide configuration rather than an app's, so
            // no context is needed.
            return Resources.getSystem().displayMetrics.density
        }
    }

}
