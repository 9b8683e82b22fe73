/*
 * Groups a named set of query attributes, parameters, concrete queries and logs under one owning
 * entity. Each list is created on first access and returned live for callers to fill. The two
 * finders scan those lists ignoring case and return the first match or null.
 */
package com.allelor.em;

import java.util.ArrayList;
import java.util.List;

public class EntityQuery {
    
    private String _name;

    private Entity _entity;

    private List<QueryAttribute> _queryAttributes; 

    public List<QueryAttribute> getQueryAttributes() {
        if (_queryAttributes == null) {
            _queryAttributes = new ArrayList<QueryAttribute>();
        }
        return _queryAttributes;
    }

    /**
     * Matches on name first. A null propertyName accepts the first name match; otherwise the
     * property name must match too, and the scan continues past entries that match only by name.
     * With (id, a) and (id, b), passing ID and B returns the second entry, and passing id and null
     * returns the first.
     */
    public QueryAttribute findQueryAttribute(String attributeName, String propertyName) {
        for (QueryAttribute attr : getQueryAttributes()) {
            if (attributeName.equalsIgnoreCase(attr.getName())) {
                if (propertyName == null) {
                    return attr;                
                } else {
                    if (propertyName.equalsIgnoreCase(attr.getPropertyName())) {                    
                        return attr;
                    }
                }
            }
        }
        return null;
    }
    
    private List<QueryParam> _parameters;

    /** Getter for parameters
     *
     * @return
     */
    public List<QueryParam> getParameters() {
        if (_parameters == null) {
            _parameters = new ArrayList<QueryParam>();
        }
        return _parameters;
    }
    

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
        _name = value;
    }    
    
    /**
     * Getter for entity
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

    private List<Query> _queries;

    public List<Query> getQueries() {
        if (_queries == null) {
            _queries = new ArrayList<Query>();
        }
        return _queries;
    }

    /**
     * Ignores case and returns the first match; a null name throws NullPointerException.
     */
    public Query findQuery(String name) {
        for (Query q : getQueries()) {
            if (name.equalsIgnoreCase(q.getName())) {
                return q;}
        }
        return null;
    }

    private List<Log> _logs;

    public List<Log> getLogs() {
        if (_logs == null) {
            _logs = new ArrayList<Log>();
        }
        return _logs;
    }
    
}
