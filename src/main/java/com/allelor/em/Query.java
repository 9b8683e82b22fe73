package com.allelor.em;

import java.util.ArrayList;
import java.util.List;

public class Query {

    public enum QueryType  {
        QT_Table,
        QT_View,
        QT_Query,
        QT_Procedure,
        QT_Function
    };

    private QueryType _queryType;

    /** getter for queryType
     *
     * @return
     */
    public QueryType getQueryType() {
        return _queryType;
    }

    /** setter for queryType
     *
     * @param value
     */
    public void setQueryType(QueryType value) {
        this._queryType = value;
    }
    
    /**
     * Fully qualified because this class is itself named Query in the same package.
     */
    private com.allelor.common.Query _query;
    
    /**
     * Getter for Query
     * @return 
     */
    public com.allelor.common.Query getQuery() {
        // Created on demand, so this getter never returns null. After setQuery(null), the next
        // call builds a fresh instance.
        if (_query == null) {
            _query = new com.allelor.common.Query();
        }
        return _query;
    }
    
    /**
     * Setter for Query
     * @param _query 
     */
    public void setQuery(com.allelor.common.Query _query) {
        this._query = _query;
    }
    
    private String _name;

    /** Getter for name
     *
     * @return
     */
    public String getName() {
        return _name;
    }

    /** Setter for name
     *
     * @param value
     */
    public void setName(String value) {
        _name = value;
    }

    private List<QueryParam> _parameters;

    /**
     * Lazily created live list, separate from the parameter list held by EntityQuery.
     */
    public List<QueryParam> getParameters() {
        if (_parameters == null) {
            _parameters = new ArrayList<QueryParam>();
        }
        return _parameters;
    }

    private EntityQuery _entityQuery;

    /** Getter for entityQuery
     *
     * @return
     */
    public EntityQuery getEntityQuery() {
        return _entityQuery;
    }

    /** Setter for entityQuery
     *
     * @param value
     */
    public void setEntityQuery(EntityQuery value) {
        _entityQuery = value;
    }
}
