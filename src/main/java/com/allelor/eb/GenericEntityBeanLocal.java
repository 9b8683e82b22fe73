/*
 * Local-view contract that adds findAsLinkedMap, with the same signature as GenericEntityBean's
 * public method, to the shared parent interface.
 */
package com.allelor.eb;

import com.allelor.dm.GenericData;
import com.allelor.ex.MySystemException;

import java.util.LinkedHashMap;

public interface GenericEntityBeanLocal<T extends GenericData>
extends GenericEntityBeanInterface<T>
{
    
    public LinkedHashMap<String, String> findAsLinkedMap(String fieldName, String textName, String condition, String[] orders) throws MySystemException;
        
    
}
