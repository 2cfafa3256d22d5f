/*
 * Declares the four inputs DataProvider supplies: installed packages, storage paths, a CacheDB and
 * a ScanEngine.
 */
package app

import android.content.pm.PackageInfo

import com.velrinia.core.db.cache.CacheDB

import app.cache.filter.ScanEngine

public interface QuerySource {
    fun getPackages(): List<PackageInfo>
    fun getPaths(): List<String>
    fun getCacheDB(): CacheDB
    fun getCloudQuery(): ScanEngine

}
