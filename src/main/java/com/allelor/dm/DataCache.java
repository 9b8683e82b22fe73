/*
 * A named cache from object keys to object values, built on MyCache's map, that adds put, remove,
 * clear and lookup and bulk-loads GenericData records keyed by their id.
 */
package com.allelor.dm;

import java.util.List;

public class DataCache extends MyCache<Object, Object>{
    
    public DataCache(String cacheName)
    {
        super(cacheName);
    }
    
    public void addData(Object key, Object dataobj)
    {
        this._table.put(key, dataobj);
    }
    
    public void removeData(Object key)
    {
        this._table.remove(key);
    }

    public void removeAll()
    {
        this._table.clear();
    }
    
    public Object getData(Object key)
    {
        return this._table.get(key);
    }
  
    /**
     * A later record with the same id replaces an earlier one; a null list, or a null element,
     * throws NullPointerException.
     */
    public void fillCache(List<GenericData> dataobjs) 
    {
       for (GenericData dataobj : dataobjs) {
           this._table.put(dataobj.getId(), dataobj);
       }
    }

}
