package com.allelor.da;

import com.allelor.service.ServiceException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DatabaseManager {

	/**
	 * The key is the JNDI name of the data source that the returned wrapper connects through. A
	 * naming failure throws ServiceException DATA_SOURCE_NOT_FOUND with the key.
	 */
	public static DatabaseWrapper getDB(String dbType, String key) {

		DatabaseWrapper db = DatabaseWrapper.getInstance(dbType);
		try {
			db.setDataSource((DataSource) new InitialContext().lookup(key));
		} catch (NamingException e) {
			throw new ServiceException(ServiceException.DATA_SOURCE_NOT_FOUND, new String[] { key }, e);
		}

		return db;
	}
}
