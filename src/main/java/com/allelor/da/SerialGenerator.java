/*
 * Obtains a serial value by calling a stored procedure with a table name and a start value, then
 * reading its third, VARCHAR output parameter. Each call takes its own connection from the wrapper
 * and closes the statement and connection in finally. SQL failures become RuntimeException, and
 * errors while closing are ignored. getInstance hands out one shared object.
 */
package com.allelor.da;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class SerialGenerator {

    public final static String SERIALGENSP_NAME = "P_Generate_Serial";

    public String GenerateSerial(DatabaseWrapper databaseWrapper, String tableName, String start) {
        try {

            CallableStatement statement = null;
            Connection conn = databaseWrapper.getConnection();
            try {
                String cmd = "{call " + SERIALGENSP_NAME + "(?, ?, ?)}";
                statement = conn.prepareCall(cmd);

                statement.setString(1, tableName);
                statement.setString(2, start);
                statement.registerOutParameter(3, Types.VARCHAR);
                statement.executeUpdate();

                return statement.getString(3);
            } finally {
                try {
                    if (statement != null)
                        statement.close();
                    if (conn != null)
                        conn.close();
                } catch (SQLException e) {
                }

            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls receive the same
     * object.
     */
    private static SerialGenerator instance = null;

    public static synchronized SerialGenerator getInstance() {
        if (instance == null) {
            instance = new SerialGenerator();
        }
        return instance;
    }
}
