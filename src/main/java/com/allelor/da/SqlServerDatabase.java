/*
 * Supplies the SQL Server parts of DatabaseWrapper: a fixed error code for delete conflicts, the
 * SQLSERVER type, and date values written as quoted string literals.
 */
package com.allelor.da;

import com.allelor.em.BaseDataItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SqlServerDatabase extends DatabaseWrapper {
    @Override
    public int getDeleteConfilictWithRefrenceCode() {
        return 547;
    }

    @Override
    protected DataBaseType getDatabaseType() {
        return DataBaseType.SQLSERVER;
    }

    @Override
    public String getDateValue(Date value, BaseDataItem.DataType dt) {
        String rtValue = null;
        if (dt == BaseDataItem.DataType.DT_DateTime || dt == BaseDataItem.DataType.DT_Date) {
            if ("DT_NOW".equalsIgnoreCase(value.toString()))
                rtValue = "current_timestamp";
            else {
                String pattern = "yyyy-MM-dd";
                if (dt == BaseDataItem.DataType.DT_DateTime) {
                    pattern += " HH:mm:ss";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                // Unlike Oracle's to_date form, this is a plain quoted string: DT_Date prints only
                // yyyy-MM-dd, and DT_DateTime adds the hour in 24-hour form.
                rtValue = "'" + sdf.format(value) + "'";

            }

        }

        // Data types other than DT_Date or DT_DateTime return null.
        return rtValue;
    }

}
