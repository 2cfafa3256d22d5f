/*
 * Receiver that is handed a Supplier from which it can obtain T values.
 */
package util.lazy;

public interface Source<T> {
    void provide(Supplier<T> supplier);
}
