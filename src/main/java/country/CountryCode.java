package country;

import java.util.Locale;

/**
 * A country code as the eCPM config keys it: two upper-case letters, "UK" read as "GB".
 */
public class CountryCode {
    private final String code;

    public CountryCode(String raw) {
        String c = raw == null ? "" : raw.trim().toUpperCase(Locale.US);
        this.code = "UK".equals(c) ? "GB" : c;
    }

    public String code() {
        return code;
    }
}
