package com.allelor.da;

/**
 * This is the interface to be implemented by all DAO objects.  
 *
 */
public interface DAOInterface {
}
