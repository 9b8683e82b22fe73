package com.allelor.em;

/**
 * Shared name, title, data type and SQL phrase for Attribute, QueryAttribute and QueryParam.
 * LogAttribute holds this type so that it can point at any of them.
 */
public class BaseDataItem {
    /**
     * Every field, the data type included, starts null and stays null until its setter runs.
     */
    public enum DataType {
        DT_String,
        DT_Integer,
        DT_Date,
        DT_Time,
        DT_DateTime,
        DT_Decimal,
        DT_Boolean,
        DT_Byte
    };
    
    private String _sqlPhrase;
    /**
     * Some additional information if another type is selected
     */
    public String getSqlPhrase() {
        return _sqlPhrase;
    }
    /**
     * Some additional information if another type is selected
     */
    public void setSqlPhrase(String value) {
        this._sqlPhrase = value;
    }
    
    private String _name;
    
    /**
     * Name. Should be actual name for field 
     */
    public String getName() {
        return _name;
    }
    /**
     * Name. Should be actual name for field 
     */
    public void setName(String value) {
        _name = value;
    }

    private String _title;

    /**
     * Title. Should be some user friendly information about attribute
     */
    public String getTitle() {
        return _title;
    }
    /**
     * Title. Should be some user friendly information about attribute
     */
    public void setTitle(String value) {
        this._title = value;
    }
    
    private DataType _dataType;
    /**
     * Data type.
     */
    public DataType getDataType() {
        return _dataType;
    }

    /**
     * Data type.
     */
    public void setDataType(DataType value) {
        this._dataType = value;
    }
    
    
    
    
    
}
