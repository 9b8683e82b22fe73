package com.allelor.da;

import com.allelor.em.BaseDataItem;
import com.allelor.ex.MySystemException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

/**
 * All database dependent functions exist in an implementation of this abstract
 * class.
 *
 *
 */
public abstract class DatabaseWrapper {

	public static enum DataBaseType {
		SQLSERVER, ORACLE, DB2, POSTQRESQL
	}

	private DataSource dataSource;
	private String connectionString;

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public static DatabaseWrapper getInstance(String dbType) {
		return getInstance(getDbType(dbType));
	}

	/**
	 * Only SQLSERVER and ORACLE have their own wrapper; DB2 and POSTQRESQL get the SQL Server one.
	 */
	public static DatabaseWrapper getInstance(DataBaseType dbType) {
		switch (dbType) {
		case SQLSERVER:
			return new SqlServerDatabase();
		case ORACLE:
			return new OracleDatabase();
		default:
			return new SqlServerDatabase();
		}
	}

	/**
	 * The match ignores case and anything other than "oracle" maps to SQLSERVER. For example,
	 * "Oracle" gives ORACLE, while "db2" or null gives SQLSERVER.
	 */
	public static DataBaseType getDbType(String dbType) {
		if (dbType == null) {
			return DataBaseType.SQLSERVER;
		}
		if (DataBaseType.ORACLE.toString().toLowerCase()
				.equals(dbType.toLowerCase())) {
			return DataBaseType.ORACLE;
		} else
			return DataBaseType.SQLSERVER;
	}

	protected abstract DataBaseType getDatabaseType();

	public abstract String getDateValue(Date value, BaseDataItem.DataType dType);

	/**
	 * Renders a value as SQL literal text. A null value gives Java null, not the word NULL.
	 * Non-Date values of date types fall through as toString().
	 */
	public String getDataValue(Object value, BaseDataItem.DataType dt) {
		if (value == null) {
			return null;
		}
		String rtValue = value.toString();
		if (dt == BaseDataItem.DataType.DT_String) {
			// Persian letters are mapped first, then quotes are doubled and the value wrapped:
			// O'Neil becomes 'O''Neil'. A blank or all-space string becomes ''.
			String temp = refineParamValue(rtValue).replace("'", "''");
			rtValue = new StringBuilder("'").append(temp).append("'")
					.toString();
		} else if (dt == BaseDataItem.DataType.DT_Boolean) {
			// Throws ClassCastException if a DT_Boolean value is not a Boolean.
			rtValue = ((Boolean) value) ? "1" : "0";
		} else if (dt == BaseDataItem.DataType.DT_DateTime
				|| dt == BaseDataItem.DataType.DT_Time
				|| dt == BaseDataItem.DataType.DT_Date) {
			if (value instanceof Date) {
				rtValue = getDateValue((Date) value, dt);
			}
		}

		return rtValue;
	}

	/**
	 * This function returns a statement on the passed connection.
	 *
	 * @param conn
	 *            The given connection.
	 * @return A new successfully created statement on the passed connection.
	 * @throws MySystemException
	 *             Throws this exception if failed to create the statement.
	 */
	public Statement getStatement(Connection conn) throws MySystemException {
		try {
			return conn.createStatement();
		} catch (SQLException e) {
			// A SQLException reaches the caller as an unchecked RuntimeException that wraps it,
			// not as MySystemException.
			throw new RuntimeException(e);
		}
	}

	public PreparedStatement getPreparedStatement(Connection conn, String sql)
			throws MySystemException {
		return getPreparedStatement(conn, sql, null);
	}

	/**
	 * This function returns a statement on the passed connection and with the
	 * passed SQL text.
	 *
	 * @param conn
	 *            The given connection.
	 * @param sql
	 *            The given SQL statement text.
	 * @return A new successfully created statement on the passed connection
	 *         with the passed SQL text.
	 * @throws MySystemException
	 *             Throws this exception if failed to create the statement.
	 */
	public PreparedStatement getPreparedStatement(Connection conn, String sql,
			Map<String, Object> params) throws MySystemException {
		PreparedStatement statement = null;
		try {
			statement = conn.prepareStatement(sql);
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// Keys must be 1-based JDBC parameter indexes written as decimal text, such as
					// "1" or "2". Any other key throws NumberFormatException.
					int i = Integer.parseInt(entry.getKey());
					setParameterValue(statement, i, entry.getValue());
				}
				return statement;
			} else
				return statement;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			// a parameter that fails to bind closes the statement before the failure goes on
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ignore) {
			}
			throw e;
		}
	}

	// Replaces the Persian yeh and keheh with their Arabic forms.
	static String refineParamValue(String paramValue) {

		// A whitespace-only value returns "", so its spaces are dropped. The replaceAll patterns
		// are single literal characters.
		if (paramValue == null) {
			return null;
		} else if ("".equals(paramValue.trim())) {
			return "";
		}

		String result = paramValue.replaceAll("\u06cc", "\u064a");
		result = result.replaceAll("\u06a9", "\u0643");

		return result;
	}

	/**
	 * Binds by exact runtime class. Null is bound as a VARCHAR null and booleans as 1 or 0. Any
	 * type not listed here binds nothing.
	 */
	protected void setParameterValue(PreparedStatement statement,
			int index, Object value) throws MySystemException {
		try {
			if (value == null) {
				statement.setNull(index, Types.VARCHAR);
				return;
			}

			Class<?> itemType = value.getClass();

			if (itemType.getName().equals(Integer.class.getName())) {
				statement.setInt(index, (Integer) value);
			} else if (itemType.getName().equals(Boolean.class.getName())) {
				statement.setInt(index, ((Boolean) value) ? 1 : 0);
			} else if (itemType.getName().equals(String.class.getName())) {
				String temp = refineParamValue((String) value);
				statement.setString(index, temp);
			} else if (value instanceof Number) {
				// Going through toString keeps the decimal text, so a Double 0.1 binds as 0.1 and
				// not as its binary expansion. NaN or Infinity throws NumberFormatException.
				statement.setBigDecimal(index, new BigDecimal(value.toString()));
			} else if (value instanceof Date) {
				Date dValue = (Date) value;
				// Keeps full millisecond precision, including the time of day.
				statement.setTimestamp(index, new Timestamp(dValue.getTime()));
			}

		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public CallableStatement getCalleableStatement(Connection conn, String sql)
			throws MySystemException {
		try {
			return conn.prepareCall(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This function returns a connection to the database.
	 *
	 * @return The returned connection.
	 * @throws MySystemException
	 *             Throws this exception if did not successfully obtain the
	 *             connection.
	 */
	public Connection getConnection() throws MySystemException {
		// A set connection string takes precedence, and the data source is then ignored.
		if (connectionString != null)
			return getConnection(connectionString);
		try {

			// With no data source set, the NullPointerException is caught below and rethrown as
			// MySystemException.
			return getDataSource().getConnection();

		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new MySystemException(null, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MySystemException(null, null, null);
		}
	}

	/**
	 * This function returns a connection object for the given connection
	 * string.
	 *
	 * @param conectionString
	 *            The given connection string.
	 * @return A connection object for the given connection string.
	 * @throws MySystemException
	 *             Throws this exception if failed to form the desired
	 *             connection object.
	 */
	private Connection getConnection(String conectionString)
			throws MySystemException {
		try {
			// Loads the SQL Server driver whatever the subclass is.
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			Connection conn = DriverManager.getConnection(conectionString);
			System.out.println("Connected to JDBC.");
			return conn;
		} catch (ClassNotFoundException ex) {
			System.out.println("JDBC Driver not found.");
			throw new MySystemException(null, null, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			throw new MySystemException(null, null, null);
		}
	}

	/**
	 * This function returns a connection to the database.
	 *
	 * @return The returned connection.
	 * @throws MySystemException
	 *             Throws this exception if did not successfully obtain the
	 *             connection.
	 */
	public Connection getConnection(String username, String password)
			throws MySystemException {
		try {
			// Only SQLException is converted here. A null data source throws NullPointerException
			// to the caller.
			return getDataSource().getConnection(username, password);
		} catch (SQLException ex) {
			throw new MySystemException(null, null, null);
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public abstract int getDeleteConfilictWithRefrenceCode();
}
