package com.belrivex.scanner.basic.cmnutil;

import java.util.Locale;

/**
 * Formats junk sizes for display. A size splits into a number and a unit (B, KB, MB, GB), which
 * some views show separately.
 */
public class CommonTrashUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A formatted size: the number, the unit, and both joined as text. */
    public static final class SizeText implements CharSequence {
        private final String value;
        private final String unit;
        private final String text;

        SizeText(String value, String unit) {
            this.value = value;
            this.unit = unit;
            this.text = value + " " + unit;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        public String sizeText() {
            return value;
        }

        public String unitText() {
            return unit;
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public char charAt(int index) {
            return text.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** 1536 gives "1.5" and "KB"; sizes under 1 KB keep whole bytes; negative sizes count as 0. */
    public SizeText splitSize(long bytes) {
        double size = Math.max(bytes, 0L);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        String value = unit == 0
                ? String.valueOf((long) size)
                : String.format(Locale.US, "%.1f", size);
        return new SizeText(value, UNITS[unit]);
    }

    public SizeText formatSize(long bytes) {
        return splitSize(bytes);
    }

    /** The size as one string, with or without a space before the unit and in upper or lower case. */
    public String formatSize(long bytes, boolean withSpace, boolean upperCase) {
        SizeText size = splitSize(bytes);
        String unit = upperCase ? size.getUnit() : size.getUnit().toLowerCase(Locale.US);
        return size.getValue() + (withSpace ? " " : "") + unit;
    }
}
