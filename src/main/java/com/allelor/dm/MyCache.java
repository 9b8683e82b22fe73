/*
 * A named generic cache backed by a HashMap that subclasses reach through the protected _table
 * field; items are stored and read by key, and readCache exposes every value.
 */
package com.allelor.dm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MyCache<kt, vt> {
    
    private String _name;
    
    protected Map<kt, vt> _table;
    
    public MyCache(String cacheName)
    {
        _name = cacheName;
        _table = new HashMap<kt, vt>();
    }
    
    public String getName()
    {
        return _name;
    }
    
    public void setName(String name)
    {
        _name = name;
    }
    
    public vt getItem(kt key)
    {
        return this._table.get(key);
    }
    
    public void setItem(kt key, vt item)
    {
        this._table.put(key, item);
    }
    
    /**
     * Returns the map's live values view, so later puts and removes show through it.
     */
    public Collection<vt> readCache() 
    {
        return _table.values();
    }

}
