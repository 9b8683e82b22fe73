/*
 * Gets a new id for a table by calling stored procedure P_Generate_ID with the table name and
 * reading its output parameter, over a connection from the given DatabaseWrapper; getInstance
 * creates one shared instance on first call, under the class lock.
 */
package com.allelor.da;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class IdGenerator {
	public static final String IDGENSP_NAME = "P_Generate_ID";

	private static IdGenerator instance;

	/**
	 * A failure reaches the caller as a RuntimeException. The statement and connection are closed
	 * on every path.
	 */
	public Integer GenerateId(DatabaseWrapper databaseWrapper, String tableName) {
		try {
			Connection conn = databaseWrapper.getConnection();
			CallableStatement statement = null;
			try {
					String cmd = "{call " + IDGENSP_NAME + "(?, ?)}";
					statement = databaseWrapper.getCalleableStatement(conn, cmd);
					statement.setString(1, tableName);
					statement.registerOutParameter(2, Types.BIGINT);
					statement.executeUpdate();
					// The output, registered as BIGINT, is read as an int, and is taken before
					// finally closes the statement and connection.
					return new Integer(statement.getInt(2));
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException ignore) {
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized IdGenerator getInstance() {
		if (instance == null)
			instance = new IdGenerator();
		return instance;
	}
}
