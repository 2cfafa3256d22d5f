/*
 * Abstract RxJava Observable of T tagged with an immutable key set at construction.
 */
package keyed;

import io.reactivex.Observable;

public abstract class KeyedValue<K, T> extends Observable<T> {
    public final K key;

    public KeyedValue(K key) {
        this.key = key;
    }
}
