/*
 * Checks how DatabaseWrapper chooses a dialect by type name and the SQL literals each dialect
 * writes. Against the live database of Example.connectionString, it checks the binding of
 * positional parameters and each way of opening a connection. Every failure to connect comes back
 * as MySystemException.
 */
package com.allelor.da;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allelor.em.BaseDataItem.DataType;
import com.allelor.ex.MySystemException;
import com.allelor.example.Example;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.Configuration;
import org.mariadb.jdbc.MariaDbDataSource;

public class DatabaseWrapperTest {

    /**
     * Calendar months start at zero, so this is 20 March 2024, 13:45:30 in the default time zone.
     * Every date literal below is built from this value.
     */
    private final Date date = new GregorianCalendar(2024, 2, 20, 13, 45, 30).getTime();

    @Test
    public void choosesTheWrapperByType() {
        // The type name is matched ignoring case. Any other name, null included, falls back to
        // SQLSERVER, just as getInstance does for postgresql.
        assertEquals(DatabaseWrapper.DataBaseType.ORACLE, DatabaseWrapper.getDbType("Oracle"));
        assertEquals(DatabaseWrapper.DataBaseType.SQLSERVER, DatabaseWrapper.getDbType("db2"));
        assertEquals(DatabaseWrapper.DataBaseType.SQLSERVER, DatabaseWrapper.getDbType(null));
        assertInstanceOf(OracleDatabase.class, DatabaseWrapper.getInstance("oracle"));
        assertInstanceOf(SqlServerDatabase.class, DatabaseWrapper.getInstance("postgresql"));
    }

    @Test
    public void writesLiterals() {
        DatabaseWrapper sqlServer = new SqlServerDatabase();
        // Single quotes are doubled, and U+06CC and U+06A9 in the value are written as U+064A and
        // U+0643.
        assertEquals("'O''Neil \u064a\u0643'", sqlServer.getDataValue("O'Neil \u06cc\u06a9", DataType.DT_String));
        // A blank string becomes the empty literal, while a null value gives Java null rather than
        // the word NULL.
        assertEquals("''", sqlServer.getDataValue("   ", DataType.DT_String));
        assertEquals("1", sqlServer.getDataValue(true, DataType.DT_Boolean));
        assertNull(sqlServer.getDataValue(null, DataType.DT_Integer));
        assertEquals("'2024-03-20'", sqlServer.getDataValue(date, DataType.DT_Date));
        assertEquals("'2024-03-20 13:45:30'", sqlServer.getDataValue(date, DataType.DT_DateTime));
        DatabaseWrapper oracle = new OracleDatabase();
        assertEquals("to_date('2024-03-20','yyyy-MM-dd' )", oracle.getDataValue(date, DataType.DT_Date));
        assertEquals("to_date('2024-03-20 13:45:30','yyyy-MM-dd HH24:MI:SS' )", oracle.getDataValue(date, DataType.DT_DateTime));
    }

    @Test
    public void bindsIndexedParameters() throws Exception {
        DatabaseWrapper db = new SqlServerDatabase();
        db.setConnectionString(Example.connectionString());
        // The map keys are the 1-based positions of the question marks. The round trip shows that
        // a boolean reads back as 1, a double as an exact decimal and a date to the millisecond,
        // and that bound strings get the same character conversion as literals.
        try (Connection conn = db.getConnection();
                PreparedStatement statement = db.getPreparedStatement(conn, "SELECT ?, ?, ?, ?, ?",
                        Map.of("1", true, "2", 0.1, "3", date, "4", "\u06cc", "5", 7))) {
            ResultSet result = statement.executeQuery();
            result.next();
            assertEquals(1, result.getInt(1));
            assertEquals(new BigDecimal("0.1"), result.getBigDecimal(2));
            assertEquals(date.getTime(), result.getTimestamp(3).getTime());
            assertEquals("\u064a", result.getString(4));
            assertEquals(7, result.getInt(5));
        }
    }

    @Test
    public void connectsByConnectionStringAndDataSource() throws Exception {
        String url = Example.connectionString();
        DatabaseWrapper db = new SqlServerDatabase();
        db.setConnectionString(url);
        try (Connection conn = db.getConnection()) {
            assertTrue(conn.isValid(5));
        }

        db = new SqlServerDatabase();
        db.setDataSource(new MariaDbDataSource(url));
        try (Connection conn = db.getConnection()) {
            assertTrue(conn.isValid(5));
        }
        Configuration configuration = Configuration.parse(url);
        try (Connection conn = db.getConnection(configuration.user(), configuration.password())) {
            assertTrue(conn.isValid(5));
        }
        // db is assigned twice, so it is not effectively final, and the lambda needs this copy.
        DatabaseWrapper sameDb = db;
        assertThrows(MySystemException.class, () -> sameDb.getConnection(configuration.user(), "wrong password"));

        DatabaseWrapper nowhere = new SqlServerDatabase();
        // A closed port makes the connection fail, and the SQLException comes back as
        // MySystemException, just as it does for the wrong password.
        nowhere.setConnectionString("jdbc:mariadb://localhost:1/none");
        assertThrows(MySystemException.class, nowhere::getConnection);
    }
}
