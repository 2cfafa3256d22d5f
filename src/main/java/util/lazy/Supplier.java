/*
 * Single-method producer that returns a T value on each get call.
 */
package util.lazy;

public interface Supplier<T> {

    T get();
}
