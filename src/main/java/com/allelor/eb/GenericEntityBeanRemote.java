/*
 * Remote-view contract that adds no methods beyond the shared parent interface.
 */
package com.allelor.eb;

import com.allelor.dm.GenericData;

public interface GenericEntityBeanRemote<T extends GenericData>
extends GenericEntityBeanInterface<T>
{
}
