package com.allelor.em;

/**
 * Item of an EntityQuery, looked up by EntityQuery.findQueryAttribute through its name and
 * property name. It carries its own name, title and data type from BaseDataItem alongside the
 * linked attribute.
 */
public class QueryAttribute extends BaseDataItem {
    
    

    public enum AttributeType {
        Primitive,
        Expression;
    }

    public enum QueryAttributeType {
        EntityAttribute,
        QueryAttribute
    };


    private QueryAttributeType _queryAttrType;

    /** Getter for queryAttrType
     *
     * @return
     */
    public QueryAttributeType getQueryAttrType() {
        return _queryAttrType;
    }

    /** Setter for queryAttrType
     *
     * @param value
     */
    public void setQueryAttrType(QueryAttributeType value) {
        _queryAttrType = value;
    }


    private AttributeType _attrType;

    /** Getter for attrType
     *
     * @return
     */
    public AttributeType getAttrType() {
        return _attrType;
    }

    /** Setter for attrType
     *
     * @param value
     */
    public void setAttrType(AttributeType value) {
        _attrType = value;
    }

    private String _attributeEntityName;

    /** getter for attributeEntityName
     *
     * @return
     */
    public String getAttributeEntityName() {
        return _attributeEntityName;
    }

    /** setter for attributeEntityName
     *
     * @param value
     */
    public void setAttributeEntityName(String value) {
        _attributeEntityName = value;
    }
    
    
    private EntityQuery _entityQuery;

    /** getter for entityQuery
     *
     * @return
     */
    public EntityQuery getEntityQuery() {
        return _entityQuery;
    }

    /** setter for entityQuery
     *
     * @param value
     */
    public void setEntityQuery(EntityQuery value) {
        _entityQuery = value;
    }

    
    
    private Attribute _attribute;
    
    /** getter for attribute
     *
     * @return
     */
    public Attribute getAttribute() {
        return _attribute;
    }
    
    /** setter for attribute
     *
     * @param value
     */
    public void setAttribute(Attribute value) {
        this._attribute = value;
    }
    
    private String _alias;

    public String getAlias() {
        return _alias;
    }

    public void setAlias(String value) {
        this._alias = value;
    }

    /**
     * Second key for EntityQuery.findQueryAttribute: when a lookup passes a property name, it must
     * equal this one, ignoring case.
     */
    private String _propertyName;

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String value) {
        _propertyName = value;
    }

}
