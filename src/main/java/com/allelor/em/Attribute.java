package com.allelor.em;

/**
 * Attribute of an entity. The flags are Boolean objects, so each stays null until it is set.
 * Entity.getPrimaryKey and Entity.getDeleted unbox isPrimary and isDeleted, so both flags must be
 * set on every attribute of an entity before either lookup runs.
 */
public class Attribute extends BaseDataItem {

    private Entity _entity;
    
    private Boolean _isMandatory;
    
    private Boolean _isPrimary;

    private Boolean _isAutoInsert;

    private Boolean _isNoUpdate;

    private Boolean _isDeleted;

    /** Getter for isAutoInsert
     *
     * @return
     */
    public Boolean getIsAutoInsert() {
        return _isAutoInsert;
    }

    /** Setter for isAutoInsert
     *
     * @param value
     */
    public void setIsAutoInsert(Boolean value) {
        _isAutoInsert = value;
    }

    public Boolean getIsNoUpdate() {
        return _isNoUpdate;
    }

    public void setIsNoUpdate(Boolean value) {
        this._isNoUpdate = value;
    }

    /** Getter for entity
     *
     * @return
     */
    public Entity getEntity() {
        return _entity;
    }

    /**
     * Setter for entity
     */
    public void setEntity(Entity value) {
        _entity = value;
    }
    /** Getter for isMandatory
     *
     * @return
     */
    public Boolean getIsMandatory() {
        return _isMandatory;
    }

    /** Setter for isMandatory
     *
     * @param value
     */
    public void setIsMandatory(Boolean value) {
        _isMandatory = value;
    }

    /** Getter for isPrimary
     *
     * @return
     */
    public Boolean getIsPrimary() {
        return _isPrimary;
    }

    /** Setter for isPrimary
     *
     * @param value
     */
    public void setIsPrimary(Boolean value) {
        _isPrimary = value;
    }


    public Boolean getIsDeleted() {
        return _isDeleted;
    }

    public void setIsDeleted(Boolean deleted) {
        _isDeleted = deleted;
    }
}
