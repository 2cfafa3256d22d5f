/*
 * Holds one final string, read through the public field or a static getter.
 */
package app.eventbus;

public final class ValueHolder {
    public ValueHolder(String value) {
        this.value = value;
    }

    public static String getValue(ValueHolder valueHolder) {
        return valueHolder.value;
    }

    public final String value;

}
