/*
 * Empty common parent of the local and remote contracts, binding T to GenericData.
 */
package com.allelor.eb;

import com.allelor.dm.GenericData;

public interface GenericEntityBeanInterface<T extends GenericData>
{
}
