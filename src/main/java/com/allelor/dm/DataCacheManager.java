/*
 * Static access to DataCache instances held by MyCacheManager; getCache creates and registers an
 * empty cache the first time a name is missing.
 */
package com.allelor.dm;

public class DataCacheManager {
    
    public static void addCache(DataCache cache)
    {
        MyCacheManager.addCache(cache);
    }
    
    public static DataCache getCache(String cacheName)
    {
        if (MyCacheManager.getCache(cacheName) == null) {
            MyCacheManager.addCache(new DataCache(cacheName));
        }
        return (DataCache)MyCacheManager.getCache(cacheName);
    }

    
}
