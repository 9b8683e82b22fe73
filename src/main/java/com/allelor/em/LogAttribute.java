/*
 * Pairs one BaseDataItem, which may be an Attribute, QueryAttribute or QueryParam since all three
 * extend it, with a logging format string. Both are stored as given.
 */
package com.allelor.em;

public class LogAttribute {
    
    private String _loggingFormat;

    public  void setDataItem(BaseDataItem value) {
        _dataItem = value;
    }

    public BaseDataItem getDataItem() {
        return _dataItem;
    }

    /** Getter for loggingFormat
     *
     * @return
     */
    public String getLoggingFormat() {
        return _loggingFormat;
    }

    /** Setter for loggingFormat
     *
     * @param value
     */
    public void setLoggingFormat(String value) {
        _loggingFormat = value;
    }

    private BaseDataItem _dataItem;
}
