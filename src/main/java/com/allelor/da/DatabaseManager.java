package com.allelor.da;

public class DatabaseManager {

	/**
	 * The key is not read, and the returned wrapper has neither a data source nor a connection
	 * string.
	 */
	public static DatabaseWrapper getDB(String dbType, String key) {

		DatabaseWrapper db = DatabaseWrapper.getInstance(dbType);
		db.setDataSource(null);

		return db;
	}
}
