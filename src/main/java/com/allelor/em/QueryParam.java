package com.allelor.em;

/**
 * Parameter definition. The default value is kept as text whatever the data type, and isFixed
 * stays null until it is set.
 */
public class QueryParam extends BaseDataItem {

    private String _defValue;

    /** getter for defValue
     *
     * @return
     */
    public String getDefValue() {
        return _defValue;
    }

    /** setter for defValue
     *
     * @param value
     */
    public void setDefValue(String value) {
        _defValue = value;
    }

    private Boolean isFixed;

    /**
     * @return the isFixed
     */
    public Boolean getIsFixed() {
        return isFixed;
    }

    /**
     * @param isFixed the isFixed to set
     */
    public void setIsFixed(Boolean isFixed) {
        this.isFixed = isFixed;
    }
}
