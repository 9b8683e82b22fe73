/*
 * Serializable record contract that exposes an Integer identifier through a getter and setter.
 */
package com.allelor.dm;

import java.io.Serializable;

public interface DataInterface extends Serializable {

    public Integer getId();
    public void setId(Integer id);

}
