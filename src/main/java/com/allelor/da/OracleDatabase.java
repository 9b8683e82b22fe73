/*
 * Supplies the Oracle-specific parts of DatabaseWrapper: a fixed error code for delete conflicts,
 * the ORACLE database type, and date values written as to_date calls. The format mask in each call
 * matches the Java pattern used to print the value.
 */
package com.allelor.da;

import com.allelor.em.BaseDataItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.DataSource;

public class OracleDatabase extends DatabaseWrapper {

    public DataSource instance;

    @Override
    public int getDeleteConfilictWithRefrenceCode() {
        return 2292;
    }

    @Override
    protected DataBaseType getDatabaseType() {
        return DataBaseType.ORACLE;
    }

    @Override
    public String getDateValue(Date value, BaseDataItem.DataType dt) {
        String rtValue = null;

        if (dt == BaseDataItem.DataType.DT_DateTime || dt == BaseDataItem.DataType.DT_Date) { // date
            if ("DT_NOW".equalsIgnoreCase(value.toString()))
                rtValue = "current_timestamp";
            else {
                String pattern = "yyyy-MM-dd";
                String oraclePattern = pattern;
                // Both patterns grow together so the printed text always matches its mask:
                // "yyyy-MM-dd HH:mm:ss" pairs with "yyyy-MM-dd HH24:MI:SS", because Oracle uses
                // HH24 and MI where Java uses HH and mm.
                if (dt == BaseDataItem.DataType.DT_DateTime) {
                    pattern += " HH:mm:ss";
                    oraclePattern += " HH24:MI:SS";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                rtValue = "to_date('" + sdf.format(value) + "','" + oraclePattern + "' )";

            }

        }

        // Any data type other than DT_Date or DT_DateTime leaves rtValue null.
        return rtValue;
    }
}
