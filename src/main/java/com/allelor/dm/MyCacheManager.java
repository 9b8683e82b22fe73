package com.allelor.dm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the caches, by name; a cache added under a registered name replaces it.
 */
public class MyCacheManager {
    
    private static Map<String, MyCache> _caches = new ConcurrentHashMap<String, MyCache>();
    
    public static void addCache(MyCache cache)
    {
        _caches.put(cache.getName(), cache);
    }
    
    public static MyCache getCache(String cacheName)
    {
        return _caches.get(cacheName);
    }

}
