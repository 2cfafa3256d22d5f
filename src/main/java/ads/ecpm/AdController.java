/*
 * Three callbacks a controller implements: start, refresh, and a load event carrying a TimeHolder.
 */
package ads.ecpm;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.model.TimeHolder;

public interface AdController {
    void start();

    void refreshEcpm();

    void onAdLoaded(@NonNull TimeHolder th);
}
