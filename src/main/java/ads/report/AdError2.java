package ads.report;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;

/**
 * Error of an ad load or show: one of our codes, or an SDK's code and message.
 */
public class AdError2 {
    private final int code;
    @NonNull
    private final String message;

    public AdError2(@NonNull QTAdErrorCode code) {
        this(code.getValue(), code.name());
    }

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
