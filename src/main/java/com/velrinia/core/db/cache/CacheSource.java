package com.velrinia.core.db.cache;

/**
 * Marker of the rule database's helper types.
 */
public interface CacheSource {
}
