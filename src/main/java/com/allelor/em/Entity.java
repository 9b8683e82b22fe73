/*
 * Holds the metadata of one entity: its attributes, queries, logs and named relations, plus table,
 * class and cache settings. Attributes, queries and logs sit in lists that are created on first
 * access and that callers fill in place. The finder methods scan those lists, matching names while
 * ignoring case and returning the first hit or null. getTableName walks up the base-entity chain
 * when this entity has no table name, so a derived entity must have its base linked before its
 * table name is read.
 */
package com.allelor.em;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Entity{
    
    public enum CacheType {
        None,
        Durable,
        Updateable,
        Permanent
    }
    
    /**
     * Returns the first attribute whose primary flag is true, or null when none is, including when
     * the list is empty. The Boolean flag is unboxed, so each attribute checked before the match
     * must have it set to non-null, or a NullPointerException is thrown.
     */
    public Attribute getPrimaryKey() {
        for (Attribute at : getAttributes()) {
            if (at.getIsPrimary()) {
                return at;
            }
        }
        return null;
    }


    /**
     * Same scan as getPrimaryKey but on the deleted flag, with the same non-null requirement for
     * each flag it visits.
     */
    public Attribute getDeleted() {
        for (Attribute at : getAttributes()) {
            if (at.getIsDeleted()) {
                return at;
            }
        }
        return null;
    }


    private String _name;

    /**
     * Getter for name
     */
    public String getName() {
        return _name;
    }

    /**
     * Setter for name
     */
    public void setName(String value) {
        this._name = value;
    }

    private String _title;

    /**
     * Getter for title
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Setter for title
     */
    public void setTitle(String value) {
        this._title = value;
    }

    private String _tableName;

    /**
     * Getter for tableName; falls back to the base entity's table name
     */
    public String getTableName() {
        // Recurses through base entities until one has a table name. If B has none and its base A
        // has T_A, B yields T_A. If the chain ends without a table name, getBaseEntity returns
        // null and the next call throws NullPointerException.
        String tn = _tableName;
        if (tn == null) {
            tn = getBaseEntity().getTableName();
        }
        return tn;
    }

    /**
     * Setter for tableName
     */
    public void setTableName(String value) {
        _tableName = value;
    }

    private Entity _baseEntity;
    
    /**
     * Getter for baseEntity
     * @return 
     */
    public Entity getBaseEntity() {
        return _baseEntity;
    }
    
    /**
     * Setter for baseEntity
     * 
     * @param value 
     */
    public void setBaseEntity(Entity value) {
        _baseEntity = value;
    }
    
    private String _baseEntityName;
    
    /**
     * Getter for baseEntityName
     * @return 
     */
    public String getBaseEntityName() {
        return _baseEntityName;
    }
    
    /**
     * Setter for baseEntityName
     * @param value 
     */
    public void setBaseEntityName(String value) {
        _baseEntityName = value;
    }
    
    private Attribute _baseRefAttribute;

    /**
     * Getter for baseRefAttribute. 
     */
    public Attribute getBaseRefAttribute() {
        return _baseRefAttribute;
    }

    /**
     * Setter for baseRefAttribute. 
     */
    public void setBaseRefAttribute(Attribute value) {
        _baseRefAttribute = value;
    }

    /**
     * Attribute needed for reference entities
     */
    private String _baseRefAttributeName;

    /**
     * Getter for baseRefAttributeName
     * @return
     */
    public String getBaseRefAttributeName() {
        return _baseRefAttributeName;
    }

    /**
     * Setter for baseRefAttributeName
     */
    public void setBaseRefAttributeName(String value) {
        _baseRefAttributeName = value;
    }

    private CacheType _cacheType;
    /**
     * Getter for cacheType
     * @return
     */
    public CacheType getCacheType() {
        return _cacheType;
    }

    /**
     * Setter for cacheType
     */
    public void setCacheType(CacheType value) {
        this._cacheType = value;
    }

    private Integer _cacheTime;
    
    /**
     * Getter for cacheTime
     * @return
     */
    public Integer getCacheTime() {
        return _cacheTime;
    }

    /**
     * Setter for cacheTime
     */
    public void setCacheTime(Integer value) {
        _cacheTime = value;
    }
    
    private List<Attribute> _attributes;

    /**
     * Getter for attributes
     */
    public List<Attribute> getAttributes() {
        // Created on first call and then returned as the same live list, so attributes are added
        // by calling add on the result. getPrimaryKey, getDeleted and findAttribute all read this
        // list.
        if (_attributes == null) {
            _attributes = new ArrayList<>();
        }
        return _attributes;
    }
    
    private List<Log> _logs;

    public List<Log> getLogs() {
        if (_logs == null) {
            _logs = new ArrayList<>();
        }
        return _logs;
    }
    
    private List<EntityQuery> _queries;
    
    
    /**
     * Getter for queries
     */
    public List<EntityQuery> getQueries() {
        if (_queries == null) {
            _queries = new ArrayList<>();
        }
        return _queries;
    }
    
    private Map<String, Relation> _relations;

    /**
     * Getter for _relations
     * @return
     */
    public Map<String, Relation> getRelations() {
        // Created on first call and returned live, so callers put relations into it directly under
        // String keys of their own choosing.
        if (_relations == null) {
            _relations = new HashMap<>();
        }
        return _relations;
    }

    /**
     * Ignores case and returns the first match. A null name throws NullPointerException, while
     * queries whose own name is null never match.
     */
    public EntityQuery findEntityQuery(String name) {
        for (EntityQuery query : getQueries()) {
            if (name.equalsIgnoreCase(query.getName())) {
                return query;
            }
        }
        return null;
    }
    
    /**
     * Same matching rules as findEntityQuery, applied to the attribute list.
     */
    public Attribute findAttribute(String attributeName) {
        for (Attribute attr : getAttributes()) {
            if (attributeName.equalsIgnoreCase(attr.getName())) {
                return attr;
            }
        }
        return null;
    }
    
    private String _className;

    /**
     * Getter for class name
     * @return
     */
    public String getClassName() {
        return _className;
    }

    /**
     * Setter for class name
     */
    public void setClassName(String value) {
        this._className = value;
    }

    private Boolean _isDeleted;

    public Boolean getIsDeleted() {
        return _isDeleted;
    }

    public void setIsDeleted(Boolean deleted) {
        _isDeleted = deleted;
    }
}
