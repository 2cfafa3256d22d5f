/*
 * Single-method contract reporting whether something is currently enabled.
 */
package app.toggle;

public interface Toggle {
    boolean isEnabled();
}
