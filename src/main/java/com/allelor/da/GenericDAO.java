/*
 * Reads and writes rows of one entity described by EntityManager metadata, builds the SQL as
 * strings, runs it through a DatabaseWrapper and maps each result row into a GenericData object.
 * Reads build a SELECT from the entity's table and its base tables, or from a named query with
 * parameters. Each read gets a logical-delete filter, goes through readData and fillData, and may
 * then fill related objects from caches in InitObjectByCache. Writes build INSERT, UPDATE and
 * DELETE text with QueryBuilder, run it through executeUpdate and then drop the matching entries
 * from the entity's DataCache. An entity and a DatabaseWrapper must both be set before any find or
 * write, since every method reads them.
 */
package com.allelor.da;

import com.allelor.common.TextUtil;
import com.allelor.dm.DataCache;
import com.allelor.dm.DataCacheManager;
import com.allelor.dm.GenericData;
import com.allelor.em.Attribute;
import com.allelor.em.BaseDataItem;
import com.allelor.em.Entity;
import com.allelor.em.EntityManager;
import com.allelor.em.EntityQuery;
import com.allelor.em.Query;
import com.allelor.em.QueryAttribute;
import com.allelor.em.QueryParam;
import com.allelor.em.Relation;
import com.allelor.ex.MyApplicationException;
import com.allelor.ex.MyDeleteException;
import com.allelor.ex.MySystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * T is the class each result row is filled into. A DAO is bound to one entity at a time, and a new
 * connection is opened and closed for each read or write call.
 */
public class GenericDAO<T extends GenericData> implements DAOInterface {
	
	/**
	 * Mutable key/value pair used as an element of the breadth-first queue in InitObjectByCache.
	 * It does not override equals or hashCode, so two entries compare by identity.
	 */
	protected class SimpleEntry<K, V> implements Map.Entry<K, V>{
		
		private K key;
		private V value;
		
		public SimpleEntry(K key, V value) {
			super();
			this.key = key;
			this.value = value;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public V getValue() {
			return value;
		}

		@Override
		public V setValue(V value) {
			V tmp = this.value;
			this.value = value;
			return tmp;
		}
		
	}

	/**
	 * Copied once when the class is initialised, so print reads this static copy rather than
	 * ShowSql.ShowSql on each call.
	 */
	private static boolean showSql = ShowSql.ShowSql;
	/**
	 * @return
	 */
	public  DatabaseWrapper getDB() {
		// Null until setDB is called; every connection, statement and value formatting in this
		// class goes through this wrapper.
		return databaseWrapper;
	}
	/**
	 * @param db
	 */
	public void setDB(DatabaseWrapper db){
		databaseWrapper = db;
	}
	/**
	 * Singleton used only by setEntity(String) to resolve an entity name into its metadata.
	 */
	protected EntityManager entityManager = EntityManager.getInstance();
	/**
	 * Metadata read by nearly every method: table name, attributes, primary key, relations, cache
	 * type and logical-delete attribute.
	 */
	private Entity _entity;
	/**
	 * Used by newDataInstance only when the entity names no class and getDataInstance returns
	 * null. It stays null with the no-argument and Entity constructors.
	 */
	protected Class<T> tc = null;
	private DatabaseWrapper databaseWrapper;
	/**
	 * When true, readData fills related objects of each row from the caches after filling its
	 * attributes.
	 */
	public boolean useCaches = false;
	
	/**
	 * Binds the data class; the entity must still be set with setEntity before use.
	 */
	public GenericDAO(Class<T> tc){
		this.tc = tc;
	}
	public GenericDAO(){}
	
	public GenericDAO(Entity entity) {
		this._entity = entity;
	}
	public Entity getEntity() {
		return _entity;
	}

	public void setEntity(Entity _entity) {
		this._entity = _entity;
	}
	/**
	 * @param entityName
	 */
	public void setEntity(String entityName){
		// Resolves the name through EntityManager, so the name must match a loaded entity or the
		// DAO is left without usable metadata.
		setEntity(entityManager.getEntity(entityName));
	}
	/**
	 * @return
	 */
	public boolean isUseCaches() {
		return useCaches;
	}
	/**
	 * @param useCaches
	 */
	public void setUseCaches(boolean useCaches) {
		this.useCaches = useCaches;
	}
	/**
	 * @param result
	 * @param fldName
	 * @param dataType
	 * @return
	 * @throws Exception
	 */
	protected  static Object getResult(ResultSet result , String fldName , BaseDataItem.DataType dataType) throws Exception{
		// Reads one column by its label and converts it by data type. DT_Boolean reads an int, so
		// 0 gives FALSE and any other value, such as 2, gives TRUE. Types not listed keep the raw
		// getObject value. On any error the field name is printed and the exception is rethrown.
		Object res = null;
		try {
			res = result.getObject(fldName);
			// wasNull refers to the last column read, the getObject just above, so an SQL NULL
			// yields null for every type instead of 0 or false.
			if (result.wasNull()){
				res = null;
			}else if (dataType==BaseDataItem.DataType.DT_String ){
				// String columns are re-read and passed through TextUtil.formatText before being
				// stored.
				res = TextUtil.formatText(result.getString(fldName));
			}else if (dataType==BaseDataItem.DataType.DT_Integer ){

				res = new Integer(result.getInt(fldName));

			}else if (dataType == BaseDataItem.DataType.DT_Boolean){
				int intRes = result.getInt(fldName);
				res = ((intRes==0)?Boolean.FALSE:Boolean.TRUE);

			}else if (dataType == BaseDataItem.DataType.DT_Time){
				res = result.getTime(fldName);
			}else if (dataType == BaseDataItem.DataType.DT_Decimal){
				res = result.getBigDecimal(fldName);
			}
		} catch (Exception e) {
			System.out.println("*Error-getResult:"+fldName);
			throw e;
		}
		return res;
	}
	/**
	 * @param data
	 * @param resultSet
	 * @param query
	 * @return
	 */
	protected T fillData(T data, ResultSet resultSet , Query query){

		// Fills data from one row using the attributes the entity query selects, in the same set
		// buildSelPart put into the SELECT list.
		EntityQuery entityQuery = query.getEntityQuery();
		Entity baseEntity = entityQuery.getEntity();

		for(QueryAttribute queryAttr: entityQuery.getQueryAttributes()){

			QueryAttribute.QueryAttributeType attrType = queryAttr.getQueryAttrType();
			try {

				if(QueryAttribute.QueryAttributeType.EntityAttribute == attrType){

					Attribute attr = queryAttr.getAttribute();
					String property = queryAttr.getPropertyName();

					// An attribute belongs to the row's own object if its entity, by name and
					// ignoring case, is the query's entity or any entity up its base chain. For
					// example, an attribute of B read in a query on A, where B is A's base, is set
					// directly on data.
					boolean isForBase = false;

					Entity _entity = baseEntity;
					while(_entity != null){
						isForBase |= attr.getEntity().getName().equalsIgnoreCase(_entity.getName());
						_entity = _entity.getBaseEntity();
					}

					if(isForBase){
						Object res = getResult(resultSet, attr.getSqlPhrase(), attr.getDataType());
						// The primary key goes to setId and is cast to Integer, so the key column
						// must read as an Integer.
						if(attr.getIsPrimary())
							data.setId((Integer) res);
						else
							data.setAttr(attr.getName(), res);
					}else{

						// walk the dotted property path, creating missing nested objects
						String[] strArr = property.split("\\.");
						// For the property "a.b", data.getProp("a") is taken or created, then its
						// "b" is taken or created, and the attribute is set on that last object.
						// Each existing property on the path must be a GenericData.
						GenericData _data = data;
						GenericData prop = null;
						for(int i=0; i<strArr.length; i++){
							prop = (GenericData)_data.getProp(strArr[i]);
							if(prop == null){
								prop = new GenericData();
								_data.setProp(strArr[i], prop);
							}
							_data = prop;
						}

						prop.setAttr(attr.getName(), getResult(resultSet, attr.getSqlPhrase(), attr.getDataType()));

					}

				}else if(QueryAttribute.QueryAttributeType.QueryAttribute == attrType){

					// Computed query columns are read back by their alias and stored on data under
					// that alias.
					data.setAttr(queryAttr.getAlias(), 
							getResult(resultSet, queryAttr.getAlias(), queryAttr.getDataType()));

				}

			} catch (Exception ex) {
				// A failure on one attribute is printed and the loop goes on, so the other
				// attributes are still filled.
				ex.printStackTrace();
			}

		}

		return data;

	}
	/**
	 * 
	 * @param data
	 * @param resultSet
	 * @return
	 */
	protected T fillData(T data, ResultSet resultSet) {

		// Fills data from a row produced by a SELECT * over the entity's tables, reading each
		// non-primary attribute by its sqlPhrase.
		for (Attribute attr : getEntity().getAttributes()) {
			try {
				if (attr.getIsPrimary()==false)
					data.setAttr(attr.getName(), getResult(resultSet,
							attr.getSqlPhrase(), attr.getDataType()));
			} catch (Exception ex) {ex.printStackTrace();}
		}
		// The primary key is read last; any failure here is dropped and the id keeps its earlier
		// value.
		Attribute attr = getEntity().getPrimaryKey();
		if (null != attr){
			try {
				data.setId((Integer) getResult(resultSet, attr
						.getSqlPhrase(), attr.getDataType()));
			} catch (Exception e) {}
		}
		return data;
	}
	/**
	 * Tries to fill one relation property from a cache. It returns true only when four conditions
	 * hold: the other side has cardinality One, this entity is on the Destination side, the other
	 * entity's cache type is Permanent, and both the reference attribute value and that entity's
	 * cache exist.
	 */
	protected boolean InitObjectByCache(Entity entity, GenericData data, 
			Relation rel, String propertyName){
		Relation.RelationSide side = rel.getSide(entity);
		Entity otherSideEntity = rel.getOtherSide(entity);
		Relation.Cardinality otherSideCard = rel.getCardinality(otherSideEntity);
		Attribute attr = rel.getAttribute(entity);
		// a self relation: pick the side by the property name
		if(Relation.RelationSide.Both == side){
			// If the property name matches neither side's property name, side stays Both and the
			// switch below falls to default, giving false.
			if(rel.getSrcPropertyName().equals(propertyName)){
				side = Relation.RelationSide.Source;
				attr = rel.getSrcAttribute();
				otherSideCard = rel.getDstCardinality();
			}else if(rel.getDstPropertyName().equals(propertyName)){
				side = Relation.RelationSide.Destination;
				attr = rel.getDstAttribute();
				otherSideCard = rel.getSrcCardinality();
			}
		}
		if(Relation.Cardinality.One == otherSideCard){
			switch(side){
			case Destination:
				if(Entity.CacheType.Permanent == otherSideEntity.getCacheType()){
					Object refId = data.getAttr(attr.getName());
					if(refId != null){
						DataCache cache = DataCacheManager.getCache(otherSideEntity.getName());
						// A missing cache is not created here; the property is simply left as it
						// was.
						if(cache == null)return false;
						data.setProp(propertyName, cache.getItem((Integer) refId));
						return true;
					}
				}
				break;
			default:	
			}
		}
		return false;
	}
	/**
	 * Walks the related objects breadth-first and fills them from the caches.
	 */
	protected void InitObjectByCache(Entity rootEntity, GenericData rootData){
		// Breadth-first walk over the related objects: the root is queued, each relation property
		// of a queued object is filled from the cache, and any GenericData found there is queued
		// together with the entity on the other side of the relation. Entries are taken from the
		// front with remove(0), so objects are handled level by level.
		List<Map.Entry<Entity, GenericData>> bfsQueue = new ArrayList<Map.Entry<Entity,GenericData>>();
		Map.Entry<Entity, GenericData> quEntry = new SimpleEntry<Entity, GenericData>(
				rootEntity, rootData);
		bfsQueue.add(quEntry);
		while(bfsQueue.size()>0){
			quEntry = bfsQueue.remove(0);
			Entity entity = quEntry.getKey();
			GenericData data = quEntry.getValue();
			for(Map.Entry<String, Relation> relEntry: entity.getRelations().entrySet()){
				String propertyName = relEntry.getKey();
				Relation rel = relEntry.getValue();
				this.InitObjectByCache(entity, data, rel, propertyName);
				// The property is read whether or not the call above filled it, so nested objects
				// that fillData created are walked too.
				Object obj = data.getProp(propertyName);
				if(obj != null && obj instanceof GenericData){
					quEntry = new SimpleEntry<Entity, GenericData>(
						rel.getOtherSide(entity), (GenericData)obj);
					bfsQueue.add(quEntry);
				}
			}
		}
		
	}
	/**
	 * 
	 * @param data
	 */
	protected void InitObjectByCache(T data){
		// Does nothing unless useCaches is set. InitCache on the data runs only after the whole
		// related-object walk.
		if(isUseCaches()){
			InitObjectByCache(getEntity(), data);
			data.InitCache();
		}
	}
	
	/*
	 * reads the from table
	 */
	protected Object readScalar(PreparedStatement statement) {
		ResultSet result = null;
		try {
			result = statement.executeQuery();
			// The return inside the loop makes this act as a single if: only the first row is
			// read.
			while (result.next()) {
				return result.getObject(1);
			}
			return null;

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ignore) {
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ignore) {
			}
		}
	}
	/*
	 * reads the from table
	 */
	protected List<T> readData(PreparedStatement statement , Query query) throws MySystemException  {
		ResultSet result = null;
		try {
			result = statement.executeQuery();
			List<T> list = new ArrayList<T>();
			T tmp ;

			while (result.next()) {
				tmp = newDataInstance();
				tmp = fillData(tmp, result , query);
				InitObjectByCache(tmp);
				list.add(tmp);
			}
			return list;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ignore) {
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ignore) {
			}
		}
	}
	/*
	 * reads the from table
	 */
	protected List<T> readData(PreparedStatement statement) throws MySystemException{
		ResultSet result = null;
		try {

			result = statement.executeQuery();
			List<T> list = new ArrayList<T>();
			T tmp ;
			while (result.next()){

				tmp = newDataInstance();
				tmp = fillData(tmp, result);
				InitObjectByCache(tmp);
				list.add(tmp);

			}
			return list;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} 

		finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ignore) {
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ignore) {
			}
		}

	}
	/**
	 * @param sqlCommand
	 * @return
	 * @throws MySystemException
	 */
	protected List<T> readData(String sqlCommand) throws MySystemException{
		/**
		 * @Debug  debug mode
		 */
		print(sqlCommand);
		// The statement is closed inside readData(statement); this method closes the connection in
		// finally, even when the read throws.
		Connection conn = getDB().getConnection();
		try {
			PreparedStatement statement = getDB().getPreparedStatement(conn, sqlCommand);
			return readData(statement);
		} finally {
			closeConnection(conn);
		}
	}
	/**
	 * closes a connection that a read has opened
	 */
	private static void closeConnection(Connection conn){
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ignore) {}
	}
	/**
	 * 
	 * @return
	 */
	protected StringBuilder buildInheritanceSqlCommand(){
		// Starts SELECT * FROM the entity's table and adds one join per base entity up the chain.
		// For entity A with base B, and B with base C, it gives SELECT * FROM A JOIN B ON A's
		// reference = B's key JOIN C ON B's reference = C's key. The loop stops at the first
		// entity without a base.
		Entity entity = getEntity();
		Entity baseEntity = null;
		StringBuilder sqlCmd = new StringBuilder();
		sqlCmd.append("SELECT * FROM ");
		sqlCmd.append(entity.getTableName());
		// join the tables of all base entities
		for(;;){
			baseEntity = entity.getBaseEntity();
			if(baseEntity != null){
				// A mandatory base reference uses INNER JOIN; otherwise LEFT JOIN keeps the rows
				// whose reference is null.
				if(entity.getBaseRefAttribute().getIsMandatory()){
					sqlCmd.append(" INNER JOIN ");
				}else{
					sqlCmd.append(" LEFT JOIN ");
				}
				sqlCmd.append(baseEntity.getTableName());
				sqlCmd.append(" ON ");
				sqlCmd.append(entity.getBaseRefAttribute().getSqlPhrase());
				sqlCmd.append("=");
				sqlCmd.append(baseEntity.getPrimaryKey().getSqlPhrase());
			}else break;
			entity = baseEntity;
		}
		return sqlCmd;
	}
	/**
	 * @param id
	 * @param onlyLogicalDeleted
	 * @return
	 * @throws MySystemException
	 */
	public T findByPrimarykey(Integer id , Boolean onlyLogicalDeleted) throws MySystemException {
		// the cache holds what the default filter finds: rows that are not marked as deleted
		if(getEntity().getCacheType() == Entity.CacheType.Permanent && onlyLogicalDeleted == null){
			DataCache cache = DataCacheManager.getCache(getEntity().getName());
			if(cache != null){
				Object result = cache.getData(id);
				if(result != null){
					T data = newDataInstance();
					data.fillFrom((GenericData)result);
					return data;
				}
			}
		}
		// On a cache miss, the SQL is the inheritance select plus WHERE key = id, with the id
		// formatted by the wrapper for the key's data type.
		StringBuilder sqlCmd = buildInheritanceSqlCommand();
		sqlCmd.append(" WHERE ");
		sqlCmd.append(getEntity().getPrimaryKey().getSqlPhrase());
		sqlCmd.append("=");
		sqlCmd.append(getDB().getDataValue(id,getEntity().getPrimaryKey().getDataType()));
		// The command passed in is never empty, so a returned condition starts with " AND ".
		String logDelCond = appendLogicalDeleteCondition(sqlCmd.toString(), onlyLogicalDeleted);
		if(logDelCond != null)
			sqlCmd.append(logDelCond);
		List<T> result = readData(sqlCmd.toString());
		// Only a found row read with the default filter is cached, under its id; a cache for the
		// entity is created on first use. The same object is both added to the cache and returned.
		if(getEntity().getCacheType() == Entity.CacheType.Permanent 
				&& result.size() > 0 && onlyLogicalDeleted == null){
			DataCache cache = DataCacheManager.getCache(getEntity().getName());
			if(cache == null){
				cache = new DataCache(getEntity().getName());
				DataCacheManager.addCache(cache);
			}
			cache.addData(id, result.get(0));
		}
		return ( result.size() > 0 ) ? result.get(0) : null;
	}
	/**
	 * The condition text from keyCondition is both the WHERE clause and the cache key. Unlike
	 * findByPrimarykey, an empty result list is cached too, and a hit returns the cached list
	 * object itself.
	 */
	public List<T> findByKey(String key, Object value, Boolean onlyLogicalDeleted) throws MySystemException {

		// The key must name an attribute of the entity; findAttribute's result is used without a
		// null check.
		Attribute keyAttr = getEntity().findAttribute(key);

		String condition = keyCondition(keyAttr, value);
		if(getEntity().getCacheType() == Entity.CacheType.Permanent && onlyLogicalDeleted == null){
			DataCache cache = DataCacheManager.getCache(getEntity().getName());
			if(cache != null){
				Object result = cache.getData(condition);
				if(result != null){
					return (List<T>) result;
				}
			}
		}
		StringBuilder sqlCmd = buildInheritanceSqlCommand();
		sqlCmd.append(" WHERE ");
		sqlCmd.append(condition);
		String logDelCond = appendLogicalDeleteCondition(sqlCmd.toString(), onlyLogicalDeleted);
		if(logDelCond != null)
			sqlCmd.append(logDelCond);
		List<T> result = readData(sqlCmd.toString());
		if(getEntity().getCacheType() == Entity.CacheType.Permanent && onlyLogicalDeleted == null){
			DataCache cache = DataCacheManager.getCache(getEntity().getName());
			if(cache == null){
				cache = new DataCache(getEntity().getName());
				DataCacheManager.addCache(cache);
			}
			cache.addData(condition, result);
		}
		return result;

	}
	/**
	 * the condition of a key lookup, which is also its key in the cache
	 */
	private String keyCondition(Attribute keyAttr, Object value){
		// Gives "phrase = value" using the wrapper's formatted value. If the formatted value is
		// null, string concatenation gives "phrase is null".
		Object objValue = getDB().getDataValue(value, keyAttr.getDataType());
		return keyAttr.getSqlPhrase() + ((objValue == null) ? " is " : " = ") + objValue;
	}
	/**
	 * @param fields
	 * @param onlyLogicalDeleted
	 * @return
	 * @throws MySystemException
	 */
	public List<T> findByKeis(Map<String, Object> fields, Boolean onlyLogicalDeleted) throws MySystemException {
		StringBuilder sqlCmd = buildInheritanceSqlCommand();
		sqlCmd.append(" WHERE ");
		for (String key : fields.keySet()) {
			Attribute keyAttr = getEntity().findAttribute(key);
			sqlCmd.append(keyAttr.getSqlPhrase());
			Object objValue = getDB().getDataValue(fields.get(key), keyAttr.getDataType());  
			sqlCmd.append((objValue == null) ? " is " : " = ");
			sqlCmd.append( objValue);
			sqlCmd.append(" AND ");

		}
		// drop the trailing " AND "
		sqlCmd = sqlCmd.delete(sqlCmd.length()-5,sqlCmd.length());
		String logDelCond = appendLogicalDeleteCondition(sqlCmd.toString(), onlyLogicalDeleted);
		if(logDelCond != null)
			sqlCmd.append(logDelCond);
		return readData(sqlCmd.toString());
	}
	/**
	 * @param key
	 * @param value
	 * @param onlyLogicalDeleted
	 * @return
	 * @throws MySystemException
	 */
	public T findByUniquekey(String key , Object value , Boolean onlyLogicalDeleted) throws MySystemException {
		// Goes through findByKey, including its cache, and returns the first row or null when none
		// match.
		List<T> result = findByKey(key, value, onlyLogicalDeleted);
		if (result == null|| result.size()==0){
			return null;
		}
		return result.get(0);
	}
	/**
	 * @param keyfield
	 * @param valuefield
	 * @param condition
	 * @param orders
	 * @return
	 * @throws MySystemException
	 */
	public LinkedHashMap<String , String> findAsLinkedMap(String keyfield ,String valuefield, String condition, String[] orders) throws MySystemException{
		// The default filter always applies here: rows not marked as deleted. When condition is
		// null or empty, the returned clause has no leading AND and becomes the whole condition.
		String logDelCond = appendLogicalDeleteCondition(condition, null);
		if(logDelCond != null){
			if(condition == null) condition = "";
			condition += logDelCond;
		}
		// Null names become "", so the entity's default entity query and its default query are
		// used.
		Query query = getQuery(getEntity(),null,null);
		Connection conn = getDB().getConnection();
		try {
			// Paging arguments 0 and -1 are passed on to QueryBuilder unchanged.
			PreparedStatement statement = getStatement(conn, query, null, 0, -1, condition, orders);
			return readData(statement,keyfield,valuefield,query);
		} finally {
			closeConnection(conn);
		}
	}
	/**
	 * Maps each row's keyfield column to its valuefield column as strings, in row order. A row
	 * with a null key or value is skipped. A repeated key overwrites the value but keeps its first
	 * position, as LinkedHashMap does.
	 */
	private LinkedHashMap<String , String> readData(PreparedStatement statement , String keyfield ,String valuefield, Query query) throws MySystemException  {
		ResultSet result = null;
		try {
			result = statement.executeQuery();
			LinkedHashMap<String , String> map = new LinkedHashMap<String,String>();
			while (result.next()) {			
				Object key = result.getObject(keyfield);
				Object value = result.getObject( valuefield);
				if (key!= null && value != null){				
					map.put(key.toString(), value.toString());				
				}				
			}
			return map;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ignore) {
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ignore) {
			}
		}
	}
	
	public List<T> findByQuery(String entityQueryName, String queryName,
			Map<String, Object> params, Integer pageNo, Integer pageSize,
			String condition,String[] orders, Boolean onlyLogicalDeleted
			) throws MySystemException {
		// Same as the full overload with no from-part override.
		return findByQuery(entityQueryName, queryName, null, params, pageNo, pageSize, condition, orders, onlyLogicalDeleted);
	}
	
	public List<T> findByQuery(String entityQueryName, String queryName,
			String fromPart, Map<String, Object> params, Integer pageNo,
			Integer pageSize, String condition, String[] orders, Boolean onlyLogicalDeleted)
			throws MySystemException {

		// The logical-delete clause is appended to the caller's condition before the query is
		// built, so it reaches QueryBuilder as part of that condition.
		String logDelCond = appendLogicalDeleteCondition(condition, onlyLogicalDeleted);
		if(logDelCond != null){
			if(condition == null) condition = "";
			condition += logDelCond;
		}
		Query query = getQuery(getEntity(), entityQueryName, queryName);
		// getQuery returns a new Query filled from the metadata, so replacing its from part
		// affects only this call.
		if (fromPart != null) {
			query.getQuery().setFromPart(fromPart);
		}
		Connection conn = getDB().getConnection();
		try {
			PreparedStatement statement = getStatement(conn, query, params,
					pageNo, pageSize, condition, orders);
			return readData(statement, query);
		} finally {
			closeConnection(conn);
		}
	}
	/**
	 * @param entityQueryName
	 * @param queryName
	 * @param params
	 * @param start
	 * @param pageSize
	 * @param condition
	 * @param orders
	 * @param onlyLogicalDeleted
	 * @return
	 * @throws MySystemException
	 */
	public List<T> findByIntervalQuery(String entityQueryName, String queryName,
			Map<String, Object> params, Integer start, Integer pageSize,
			String condition, String[] orders, Boolean onlyLogicalDeleted
			) throws MySystemException {

		// Like findByQuery, but the row window is given as a start offset and built by
		// buildIntervalQueryString. The from part cannot be overridden here.
		Query query = getQuery(getEntity(), entityQueryName, queryName);
		String logDelCond = appendLogicalDeleteCondition(condition, onlyLogicalDeleted);
		if(logDelCond != null){
			if(condition == null) condition = "";
			condition += logDelCond;
		}
		Connection conn = getDB().getConnection();
		try {
			PreparedStatement statement = getIntervalStatement(conn, query, params,
					start, pageSize, condition, orders);
			return readData(statement, query);
		} finally {
			closeConnection(conn);
		}
	}
	/**
	 * @param data
	 * @param property
	 * @param onlyLogicalDeleted
	 * @return
	 * @throws MySystemException
	 */
	public List<GenericData> findRelative(T data, String property, Boolean onlyLogicalDeleted) throws MySystemException{
		// Returns the rows related to data through the named relation, using a temporary
		// GenericDAO on the other entity that shares this DAO's DatabaseWrapper. The property must
		// be a key of the entity's relations.
		List<GenericData> res = new ArrayList<GenericData>();
		Object refId = null;
		Relation rel = getEntity().getRelations().get(property);
		Relation.RelationSide side = rel.getSide(getEntity());
		Entity otherSideEntity = rel.getOtherSide(getEntity());
		Relation.Cardinality otherSideCard = rel.getCardinality(otherSideEntity);
		Attribute attr = rel.getAttribute(getEntity());
		Attribute otherSideAttr = rel.getAttribute(otherSideEntity);
		// a self relation: pick the side by the property name
		if(Relation.RelationSide.Both == side){
			if(rel.getSrcPropertyName().equals(property)){
				side = Relation.RelationSide.Source;
				attr = rel.getSrcAttribute();
				otherSideAttr = rel.getDstAttribute();
				otherSideCard = rel.getDstCardinality();
			}else if(rel.getDstPropertyName().equals(property)){
				side = Relation.RelationSide.Destination;
				attr = rel.getDstAttribute();
				otherSideAttr = rel.getSrcAttribute();
				otherSideCard = rel.getSrcCardinality();
			}
		}
		if(Relation.Cardinality.One == otherSideCard){
			switch(side){
			// This side is the Source: the related rows are those whose attribute on the other
			// side equals this data's attribute value.
			case Source:
				GenericDAO gdao = new GenericDAO(GenericData.class);
				gdao.setEntity(otherSideEntity);
				gdao.setDB(getDB());
				refId = data.getAttr(attr.getName());
				if(refId != null){
					res.addAll(gdao.findByKey(otherSideAttr.getName(), refId, onlyLogicalDeleted));
				}
				break;
			// This side is the Destination: its attribute holds the other entity's key. If no row
			// matches, the list holds a single null element.
			case Destination:
				gdao = new GenericDAO(GenericData.class);
				gdao.setEntity(otherSideEntity);
				gdao.setDB(getDB());
				refId = data.getAttr(attr.getName());
				if(refId != null){
					res.add(gdao.findByPrimarykey((Integer) refId, onlyLogicalDeleted));
				}
				break;
			default:	
			}
		}
		if(Relation.Cardinality.Many == otherSideCard){
			switch(side){
			// With many rows on the other side, the findByKey list is returned directly rather
			// than copied into res.
			case Source:
				GenericDAO gdao = new GenericDAO(GenericData.class);
				gdao.setEntity(otherSideEntity);
				gdao.setDB(getDB());
				refId = data.getAttr(attr.getName());
				if(refId != null){
					return gdao.findByKey(otherSideAttr.getName(), refId, onlyLogicalDeleted);
				}
				break;
			case Destination:
				// Many on the other side while this side is Destination means many rows on both
				// sides, which this method refuses.
				throw new RuntimeException("Farmework does not support Many-to-Many relations.");
			case Both:
			default:	
			}
		}
		return res;
	}
	/**
	 * @param entityQueryName
	 * @param queryName
	 * @param params
	 * @param aggr
	 * @param sqlExpression
	 * @param condition
	 * @param onlyLogicalDeleted
	 * @return
	 * @throws MySystemException
	 */
	public String getAggrByQuery(String entityQueryName, String queryName,
			Map<String, Object> params, com.allelor.common.Query.Aggregation aggr, String sqlExpression,
			String condition, Boolean onlyLogicalDeleted) throws MySystemException{

		// getQuery throws MySystemException itself when the entity query or query is missing.
		Query query = getQuery(getEntity(), entityQueryName, queryName);
		if (query == null) {
			throw new MySystemException("No such Query: " + queryName);
		}
		String logDelCond = appendLogicalDeleteCondition(condition, onlyLogicalDeleted);
		if(logDelCond != null){
			if(condition == null) condition = "";
			condition += logDelCond;
		}
		Connection conn = getDB().getConnection();
		try {
			PreparedStatement statement = getAggrStatement(conn, query, params,aggr, sqlExpression, condition);
			// The scalar is turned into a string; no rows or an SQL NULL give null.
			Object scalar = readScalar(statement);
			return (scalar == null) ? null : scalar.toString();
		} finally {
			closeConnection(conn);
		}
	}

	/**
	 * @param condition
	 * @return
	 */
	private String appendLogicalDeleteCondition(String condition){
		// Returns null when the entity has no logical-delete attribute or the attribute is not
		// flagged as one. The incoming condition only decides whether the clause starts with " AND
		// "; it is not part of the result. For phrase D and condition "x=1" the result is " AND (D
		// IS NULL OR D!=v)", where v is the wrapper's form of true.
		if(getEntity().getDeleted() == null || 
				getEntity().getDeleted().getIsDeleted() == false) return null;
		boolean singleCondition = false;
		if(condition == null || "".equals(condition)){
			singleCondition = true;
		}
		// rows that are not marked as deleted
		condition = (singleCondition) ? "" : " AND ";
		condition += "(";
		condition += getEntity().getDeleted().getSqlPhrase();
		condition += " IS NULL OR ";
		condition += getEntity().getDeleted().getSqlPhrase();
		condition += "!=";
		condition += getDB().getDataValue(true,getEntity().getDeleted().getDataType());
		condition += ")";
		return condition;
	}
	/**
	 * @param condition
	 * @param onlyLogicalDeleted
	 * @return
	 */
	private String appendLogicalDeleteCondition(String condition , Boolean onlyLogicalDeleted){
		// Three cases: null keeps only rows not marked as deleted, false adds no filter so every
		// row is read, and true keeps only rows marked as deleted, as "D=v".
		if(onlyLogicalDeleted == null)
			return appendLogicalDeleteCondition(condition);
		else
			if(onlyLogicalDeleted == false)
				return null;
		if(getEntity().getDeleted() == null || 
				getEntity().getDeleted().getIsDeleted() == false) 
			return null;
		boolean singleCondition = false;
		if(condition == null || "".equals(condition)){
			singleCondition = true;
		}
		// only rows that are marked as deleted
		condition = (singleCondition) ? "" : " AND ";
		condition += getEntity().getDeleted().getSqlPhrase();
		condition += "=";
		condition += getDB().getDataValue(true,getEntity().getDeleted().getDataType());
		return condition;
	}
	/**
	 * @param entity
	 * @param entityQueryName
	 * @param queryName
	 * @return
	 */
	protected Query getQuery(Entity entity ,String entityQueryName,String queryName){    	
		// Because MySystemException is thrown without being declared, it must be an unchecked
		// exception.
		entityQueryName = (entityQueryName == null) ? "" : entityQueryName;
		queryName = (queryName == null) ? "" : queryName;
		EntityQuery entityQuery = entity.findEntityQuery(entityQueryName);
		if (entityQuery == null)
			throw new MySystemException("No such EntityQuery: " + entityQueryName);
		Query query = entityQuery.findQuery(queryName);
		if (query == null)
			throw new MySystemException("No such Query: " + queryName);
		// each call fills its own copy of the query's parts, never the loaded metadata
		Query copy = new Query();
		copy.setName(query.getName());
		copy.setQueryType(query.getQueryType());
		copy.setEntityQuery(query.getEntityQuery());
		// The copy's parameter list holds the same QueryParam objects. Parameter handling rewrites
		// only the copy's query parts, which are set from the metadata strings one by one below.
		copy.getParameters().addAll(query.getParameters());
		copy.getQuery().setFromPart(query.getQuery().getFromPart());
		copy.getQuery().setWherePart(query.getQuery().getWherePart());
		copy.getQuery().setGroupByPart(query.getQuery().getGroupByPart());
		copy.getQuery().setHavingPart(query.getQuery().getHavingPart());
		copy.getQuery().setOrderByPart(query.getQuery().getOrderByPart());
		return copy;
	}
	/**
	 * @param conn
	 * @param query
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param condition
	 * @param orders
	 * @return
	 * @throws MySystemException
	 */
	protected PreparedStatement getStatement(Connection conn, Query query,
			Map<String, Object> params, Integer pageNo, Integer pageSize,
			String condition, String[] orders) throws MySystemException {

		// Procedure queries run the from part as the call text, with params handed to the wrapper.
		// Table and view queries run SELECT * over the from part. In both cases the condition,
		// orders and paging are not used. Any other query type leaves the statement null.
		PreparedStatement statement = null;
		String sqlCommand = null;
		if (query.getQueryType() == Query.QueryType.QT_Procedure){
			sqlCommand = query.getQuery().getFromPart();
			statement = getDB().getPreparedStatement(conn,
					sqlCommand, params);
		} else if (query.getQueryType() == Query.QueryType.QT_Table 
				|| query.getQueryType() == Query.QueryType.QT_View){
			sqlCommand = "SELECT * FROM "+ query.getQuery().getFromPart();
			statement = getDB().getPreparedStatement(conn,
					sqlCommand);
		} else if (query.getQueryType() == Query.QueryType.QT_Query){
			// This must run before buildQueryString: besides returning conditions, it writes fixed
			// parameter values into the copy's query parts that the builder reads.
			List<String> sqlConditions = buildParametricConditions(getDB(), query, params);
			if (condition != null && !"".equals(condition)) {
				sqlConditions.add(condition);
			}
			String keyField = null;
			// The primary key phrase is passed to QueryBuilder for paging; it stays null when the
			// entity has no key.
			Attribute keyAttr = getEntity().getPrimaryKey();
			if(keyAttr != null)
				keyField = keyAttr.getSqlPhrase();
			String selPart = buildSelPart(query);
			sqlCommand = QueryBuilder.buildQueryString(query.getQuery(),
					selPart, sqlConditions, pageNo, pageSize, keyField, orders);
			statement = getDB().getPreparedStatement(conn,
					sqlCommand);
		}
		/**
		 * @Debug  debug mode
		 */
		print(sqlCommand);
		return statement;
	}
	/**
	 * @param conn
	 * @param query
	 * @param params
	 * @param start
	 * @param pageSize
	 * @param condition
	 * @param orders
	 * @return
	 * @throws MySystemException
	 */
	protected PreparedStatement getIntervalStatement(Connection conn, Query query,
			Map<String, Object> params, Integer start, Integer pageSize,
			String condition, String[] orders) throws MySystemException {

		// Same dispatch as getStatement; only the Query branch differs, building a window from a
		// start offset.
		PreparedStatement statement = null;
		String sqlCommand = null;
		if (query.getQueryType() == Query.QueryType.QT_Procedure){
			sqlCommand = query.getQuery().getFromPart();
			statement = getDB().getPreparedStatement(conn,
					sqlCommand, params);
		} else if (query.getQueryType() == Query.QueryType.QT_Table 
				|| query.getQueryType() == Query.QueryType.QT_View){
			sqlCommand = "SELECT * FROM "+ query.getQuery().getFromPart();
			statement = getDB().getPreparedStatement(conn,
					sqlCommand);
		} else if (query.getQueryType() == Query.QueryType.QT_Query){
			List<String> sqlConditions = buildParametricConditions(getDB(), query, params);
			if (condition != null && !"".equals(condition)) {
				sqlConditions.add(condition);
			}
			String keyField = null;
			Attribute keyAttr = getEntity().getPrimaryKey();
			if(keyAttr != null)
				keyField = keyAttr.getSqlPhrase();
			String selPart = buildSelPart(query);
			sqlCommand = QueryBuilder.buildIntervalQueryString(query.getQuery(),
					selPart, sqlConditions, start, pageSize, keyField, orders);
			statement = getDB().getPreparedStatement(conn,
					sqlCommand);
		}
		/**
		 * @Debug  debug mode
		 */
		print(sqlCommand);
		return statement;
	}
	/**
	 * @param query
	 * @return
	 */
	private static String buildSelPart(Query query){
		// Builds the comma-separated SELECT list from the entity query. It produces the plain
		// phrase for entity attributes and "phrase AS alias" for computed ones, for example
		// "a.x,b.y,p+q AS total". If nothing was added, every attribute of the base entity is
		// listed. The trailing comma is then dropped.
		String selPart = "";
		EntityQuery entityQuery = query.getEntityQuery();
		Entity baseEntity = entityQuery.getEntity();
		for(QueryAttribute queryAttr: entityQuery.getQueryAttributes()){
			QueryAttribute.QueryAttributeType attrType = queryAttr.getQueryAttrType();
			try {
				if(QueryAttribute.QueryAttributeType.EntityAttribute == attrType){
					Attribute attr = queryAttr.getAttribute();
					boolean isForBase = false;
					Entity _entity = baseEntity;
					while(_entity != null){
						isForBase |= attr.getEntity().getName().equalsIgnoreCase(_entity.getName());
						_entity = _entity.getBaseEntity();
					}
					// Attributes of the base chain take their phrase from the query entity's own
					// attribute of that name. Attributes of other entities keep their own phrase.
					selPart += (isForBase ? baseEntity.findAttribute(attr.getName()) : attr).getSqlPhrase() + ",";
				}else if(QueryAttribute.QueryAttributeType.QueryAttribute == attrType){
					selPart += queryAttr.getSqlPhrase() + " AS "+ queryAttr.getAlias() + ",";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if("".equals(selPart)){
			selPart = getEntityAttributes(baseEntity);
		}
		if (selPart.endsWith(",")==true){
			selPart = selPart.substring(0, selPart.length()-1);
		}
		return selPart;
	}
	/**
	 * 
	 * @param baseEntity
	 * @return
	 */
	private static String getEntityAttributes(Entity baseEntity) {
		// Each phrase is followed by a comma; buildSelPart removes the last one.
		String sql = "";
		for(Attribute attr: baseEntity.getAttributes()){
			sql += attr.getSqlPhrase()+ ",";
		}
		return sql;
	}
	/**
	 * @param conn
	 * @param query
	 * @param params
	 * @param aggr
	 * @param sqlExpression
	 * @param condition
	 * @return
	 * @throws MySystemException
	 */
	protected PreparedStatement getAggrStatement(Connection conn, Query query,Map<String, Object> params,
			com.allelor.common.Query.Aggregation aggr,String sqlExpression, String condition) throws MySystemException{
		String sqlCommand = null;
		PreparedStatement statement = null;
		if (query.getQueryType() == Query.QueryType.QT_Procedure){

			// A procedure's aggregate is called as the from part, then "_", then aggr's string
			// form.
			sqlCommand = query.getQuery().getFromPart() + "_" +aggr;
			statement = getDB().getPreparedStatement(conn,sqlCommand, params);
		}else if (query.getQueryType() == Query.QueryType.QT_Table || query.getQueryType() == Query.QueryType.QT_View){

			// Table and view aggregates are built as aggr(sqlExpression) over the whole from part,
			// without conditions.
			sqlCommand = "SELECT " + aggr + "(" + sqlExpression + ") FROM "+ query.getQuery().getFromPart();
			statement = getDB().getPreparedStatement(conn,sqlCommand);
		}else if (query.getQueryType() == Query.QueryType.QT_Query){

			List<String> sqlConditions = buildParametricConditions(getDB(), query, params);
			if (condition != null && !"".equals(condition)) {
				sqlConditions.add(condition);
			}
			sqlCommand = QueryBuilder.buildAggrQueryString(query.getQuery(), 
					sqlConditions, aggr,sqlExpression);
			statement = getDB().getPreparedStatement(conn,
					sqlCommand);
		}
		/**
		 * @Debug  debug mode
		 */
		print(sqlCommand);
		return statement;
	}
	/**
	 * @param query
	 * @param queryParam
	 * @param value
	 * @return
	 */
	private String buildParametricCondition(Query query, QueryParam queryParam,Object value){
		// Replaces every "?name" in the copy's HAVING part with the formatted value.
		// quoteReplacement makes $ and \ in the value literal. It then returns the parameter's
		// phrase with every "?" replaced, so "t.n > ?" with 30 gives "t.n > 30". A blank or
		// missing phrase gives "".
		String having = query.getQuery().getHavingPart();
		if (having != null){
			having = having.replaceAll("\\?"+queryParam.getName(),Matcher.quoteReplacement(value.toString()));
		}
		query.getQuery().setHavingPart(having);
		return (
				(queryParam.getSqlPhrase() == null) || 
				( "".equals(queryParam.getSqlPhrase().trim()))
		)
		? ""
				: queryParam.getSqlPhrase().replaceAll("\\?",Matcher.quoteReplacement(value.toString()));
	}
	/**
	 * @param query
	 * @param queryParam
	 * @param value
	 */
	private void applyFixParam(Query query, QueryParam queryParam,String value){

		// Replaces every "@name" in each of the copy's five parts with the formatted value,
		// leaving null parts null.
		String part = query.getQuery().getFromPart();
		if (part != null){
			part = part.replaceAll("@"+queryParam.getName(),Matcher.quoteReplacement(value));
		}
		query.getQuery().setFromPart(part);

		part = query.getQuery().getWherePart();
		if (part != null){
			part = part.replaceAll("@"+queryParam.getName(),Matcher.quoteReplacement(value));
		}
		query.getQuery().setWherePart(part);

		part = query.getQuery().getGroupByPart();
		if (part != null){
			part = part.replaceAll("@"+queryParam.getName(),Matcher.quoteReplacement(value));
		}
		query.getQuery().setGroupByPart(part);


		part = query.getQuery().getHavingPart();
		if (part != null){
			part = part.replaceAll("@"+queryParam.getName(),Matcher.quoteReplacement(value));
		}
		query.getQuery().setHavingPart(part);


		part = query.getQuery().getOrderByPart();
		if (part != null){
			part = part.replaceAll("@"+queryParam.getName(),Matcher.quoteReplacement(value));
		}
		query.getQuery().setOrderByPart(part);

	}
	/**
	 * @param db
	 * @param query
	 * @param params
	 * @return
	 */
	protected List<String> buildParametricConditions(DatabaseWrapper db, Query query,
			Map<String, Object> params) {

		// Collects the conditions of the query's own parameters first, then those of its entity
		// query. A value starts as the parameter default and is replaced whenever params contains
		// the name, even when it is mapped to null.
		List<String> list = new ArrayList<String>();
		Object value;
		// first the query's own parameters, then those of the entity query
		for (int i = 0; i < 2; i++) {

			List<QueryParam> parameters = (i == 0) ? query.getParameters()
					: query.getEntityQuery().getParameters();

			for (QueryParam queryParam : parameters) {
				value = queryParam.getDefValue();

				if (params != null && params.containsKey(queryParam.getName())) {
					value = params.get(queryParam.getName());
				}

				// A fixed parameter must end with a value; it is written into the query text, not
				// added as a condition.
				if (queryParam.getIsFixed()) {
					if (value == null)
						throw new RuntimeException("Required parameter "+queryParam.getName()
								+ " is not supplied.");
					applyFixParam(query, queryParam, db.getDataValue(value,queryParam.getDataType()));
				} else if (value != null) {
					list.add(buildParametricCondition(query, queryParam, db.getDataValue(value,queryParam.getDataType())));
				}
			}
		}
		return list;
	}
	/**
	 * @param key
	 * @param start
	 * @return
	 * @throws MySystemException
	 * @throws com.allelor.ex.MyApplicationException
	 */
	public String getSerial(String key,String start) throws MySystemException,MyApplicationException{
		// The String overload asks SerialGenerator for a serial under key, starting from start;
		// the overload below asks IdGenerator for a number.
		return SerialGenerator.getInstance().GenerateSerial(getDB(),key,start);
	}
	/**
	 * @param key
	 * @return
	 * @throws MySystemException
	 * @throws com.allelor.ex.MyApplicationException
	 */
	public Integer getSerial(String key) throws MySystemException,MyApplicationException{
		return IdGenerator.getInstance().GenerateId(getDB(),key);
	}
	/**
     * @param data : required data to be insert
     * @param param : additional params that may be required 
     * @return inserted the data id
     * @throws MySystemException
     * @throws MyApplicationException
     */
	public Integer insertData(T data ,Map<String, Object> param) throws MySystemException,MyApplicationException {
		// Inserts only the columns of this entity's own table, not those of its base tables. The
		// key comes from data, or when data has none, from IdGenerator under the table name.
		Map<String, Object> columns = new HashMap<String, Object>();
		Attribute pkAttr = getEntity().getPrimaryKey();
		Integer id = data.getId();
		if (pkAttr != null && id == null)
			id = IdGenerator.getInstance().GenerateId(getDB(),getEntity().getTableName());
		// The entity must have a primary key, since pkAttr is used here without a check. The id is
		// put in as the raw Integer, not through getDataValue.
		columns.put(pkAttr.getSqlPhrase(),id);
		// only the attributes of this entity, not of its base entities
		for (Attribute attr : getEntity().getAttributes()) {
			if (attr.getEntity().getName().equalsIgnoreCase(
					getEntity().getName())) {
				Object value = data.getAttr(attr.getName());
				// A missing value falls back to the data's default for that attribute.
				if (value == null)
					value = data.getDefValue(attr.getName());
				// The key is already set above. An auto-insert attribute with no value is left out
				// so the database fills it. A mandatory attribute still null after the default
				// lookup throws before any SQL runs.
				if (!attr.getIsPrimary() && !(attr.getIsAutoInsert() && value == null)){
					if (attr.getIsMandatory() && value == null){
						throw new MyApplicationException(DataAccessConstants.DA_EXP_FLD_MANDATORY, 
								new String[]{getEntity().getName(),getEntity().getTitle(),attr.getName(),attr.getTitle()}, null);
					}
					columns.put(attr.getSqlPhrase(),getDB().getDataValue(value,attr.getDataType()));
				}
			}
		}
		String sqlCommand = QueryBuilder.buildInsertString(getEntity().getTableName(), columns);
		executeUpdate(sqlCommand);
		// The cache entries for this id and for each of its key lookups are dropped. Otherwise a
		// cached lookup, which may be a cached empty list, would go on hiding the new row.
		removeDataFromCache(data);
		return id;
	}
	/**
	 * @param sqlCommand
	 * @return
	 * @throws MySystemException
	 */
	public int executeUpdate(String sqlCommand)throws MySystemException{
		// Each call opens its own connection and closes it, with the statement, in finally, and
		// returns the affected row count.
		Connection conn = getDB().getConnection();
		PreparedStatement statement = getDB().getPreparedStatement(conn, sqlCommand);
		/**
		 * @Debug  debug mode
		 */
		print(sqlCommand);
		try {
			return statement.executeUpdate();
		} catch (SQLException ex) {
			int code = ex.getErrorCode();
			System.out.println("GenericDAO-executeCommand->exception");
			print("code"+code);
			// Only the wrapper's reference-conflict error code becomes a MyDeleteException; any
			// other SQL error is wrapped in a RuntimeException.
			if (code != getDB().getDeleteConfilictWithRefrenceCode())
				throw new RuntimeException(ex);
			MyDeleteException mde = new MyDeleteException();
			// When the message mentions "constraint", the exception gets cause code 2 and the
			// driver's message.
			if (ex.getMessage().toLowerCase().contains("constraint")){
				mde.setCauseCode(2);
				mde.setMessage(ex.getMessage());
			}
			throw mde;
		} catch (Exception e) {
			// The MyDeleteException thrown in the catch above is not caught by this sibling catch,
			// so it reaches the caller as it is.
			throw new RuntimeException(e);
		} finally {
			if (statement != null)
				try {
					statement.close();
				} catch (SQLException ignore) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException ignore) {
				}
		}
	}
	/**
	 * @param sqlCommandList
	 * @return
	 * @throws MySystemException
	 */
	private int executeBatchUpdate(List<String> sqlCommandList )throws MySystemException {
		// Sends all the commands as one JDBC batch on a single connection and returns the sum of
		// the per-command counts. A null or empty list returns 0 without opening a connection.
		if (sqlCommandList==null || sqlCommandList.size() == 0)
			return 0;
		Connection conn = getDB().getConnection();
		Statement statement = getDB().getStatement(conn);
		try {
			for(int i=0;i<sqlCommandList.size();i++)
				statement.addBatch(sqlCommandList.get(i));
			int count = 0;
			for (int updated : statement.executeBatch())
				count += updated;
			return count;
		}  catch (SQLException ex) {
			int code = ex.getErrorCode();
			print("code"+code);
			if (code != getDB().getDeleteConfilictWithRefrenceCode())
				throw new RuntimeException(ex);
			// Unlike executeUpdate, the reference-conflict case here throws a plain
			// MyDeleteException without a cause code or message.
			throw new MyDeleteException();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (statement != null)
				try {
					statement.close();
				} catch (SQLException ignore) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException ignore) {
				}
		}
	}
	/**
	 * @param valueSet : attribute values to be set
	 * @param condition : the where condition of the update
	 * @param param : additional params that may be required 
	 * @return always 0
	 * @throws MySystemException
	 * @throws MyApplicationException
	 */
	public Integer batchUpdateData(Map<String, Object> valueSet,String condition , Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Each key of valueSet must name an attribute; its value is formatted for that attribute's
		// type.
		Map<String, Object> columns = new HashMap<String, Object>();
		for(String attrName:valueSet.keySet()){
			Attribute attr = getEntity().findAttribute(attrName);
			columns.put(attr.getSqlPhrase(), getDB().getDataValue(valueSet.get(attrName),attr.getDataType()));
		}
		String sqlCommand = QueryBuilder.buildUpdateString(getEntity().getTableName(), columns, condition);
		this.executeUpdate(sqlCommand);
		// The condition may match any rows, so the whole entity cache is cleared rather than
		// single entries.
		this.clearCache();
		return 0;
	}
	/**
	 * @param data : required data to be updated
	 * @param param : additional params that may be required 
	 * @return always 0
	 * @throws MySystemException
	 * @throws MyApplicationException 
	 */
	public Integer updateData(T data, Map<String, Object> param) throws MySystemException,MyApplicationException{
		// A null command means no attribute needed setting, so no SQL runs; the cache entries are
		// dropped either way.
		String sqlCommand =  updateQuery(data, param);
		if ( sqlCommand != null){
			this.executeUpdate(sqlCommand);
		}
		removeDataFromCache(data);
		return 0;
	}
	
	/**
	 * @param list : required data to be updated
	 * @param param : additional params that may be required 
	 * @return updated record count
	 * @throws MySystemException
	 * @throws MyApplicationException 
	 */
	public Integer batchUpdateData_(List<T> list, Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Collects the update of every item that produces one and runs them as a single batch;
		// cache entries are dropped only for those items.
		if(list==null || list.size() == 0)
			return 0;

		List<String> sqlList=new ArrayList<String>();
		String temp;
		for (T data : list) {
			temp = updateQuery(data, param);
			if (temp == null)
				continue;
			sqlList.add(temp);
			removeDataFromCache(data);
		}
		return executeBatchUpdate(sqlList);
	}
	/**
	 * @param list : required data to be updated
	 * @param param : additional params that may be required 
	 * @return always 0
	 * @throws MySystemException
	 * @throws MyApplicationException 
	 */
	public Integer batchUpdateData(List<T> list, Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Runs each item's update as its own executeUpdate, each on its own connection, and drops
		// every item's cache entries, even those of items with no update.
		if(list==null || list.size() == 0)
			return 0;
		String temp;
		for (T data : list) {
			temp = updateQuery(data, param);
			removeDataFromCache(data);
			if (temp != null)
				executeUpdate(temp);
		}
		return 0;
	}
	/**
	 * @param list : required data to be updated
	 * @param param : additional params that may be required 
	 * @return always 0
	 * @throws MySystemException
	 * @throws MyApplicationException 
	 */
	public Integer batchUpdateDatamain(List<T> list, Map<String, Object> param) throws MySystemException,MyApplicationException{		
		// Joins the updates with ";" into one command run by a single executeUpdate, so several
		// statements go to the driver in one call.
		if(list==null || list.size() == 0)
			return 0;
		String sqlCommand = "";
		String temp;
		for (T data : list) {
			temp = updateQuery(data, param);
			if (temp == null)
				continue;
			sqlCommand+=temp+";";
			removeDataFromCache(data);
		}
		if (!"".equals(sqlCommand))
			executeUpdate(sqlCommand);
		return 0;
	}
	/**
	 * @param data
	 * @param param
	 * @return
	 * @throws MySystemException
	 * @throws MyApplicationException
	 */
	@SuppressWarnings("rawtypes")
	protected String updateQuery(T data, Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Builds an UPDATE for the row whose primary key equals data's id. Only attributes present
		// in data's attribute map and belonging to this entity's own table are set. A present
		// attribute with a null value sets its column to null, while an absent one leaves its
		// column as it is. It returns null when there is nothing to set.
		Map<String, Object> keys = new HashMap<String, Object>();
		Map<String, Object> columns = new HashMap<String, Object>();
		keys.put(getEntity().getPrimaryKey().getSqlPhrase(), data.getId());
		// the filled attributes that belong to this entity itself
		List<Attribute> filledAttr = new ArrayList<Attribute>();
		for (String str : data.getAttr().keySet()) {
			Attribute attr = getEntity().findAttribute(str);
			if (attr == null)
				continue;
			if (attr.getIsPrimary())
				continue;
			if (attr.getEntity().getName().equalsIgnoreCase(
					getEntity().getName()))
				filledAttr.add(attr);
		}
		Object value;
		for (Attribute attr : filledAttr) {
			if (attr.getIsPrimary())
				continue;
			// No-update attributes are skipped even when the data holds a value for them.
			if (attr.getIsNoUpdate())
				continue;
			value = data.getAttr(attr.getName());
			// The error arguments are "entity$attribute" and the title, in a different form from
			// the one insertData uses.
			if (attr.getIsMandatory() && value == null) {
				throw new MyApplicationException(DataAccessConstants.DA_EXP_FLD_MANDATORY,
						new String[] {
						getEntity().getName() + "$"
						+ attr.getName(), attr.getTitle() }, null);
			}
			if (value != null) {
				columns.put(attr.getSqlPhrase(), getDB().getDataValue(value,
						attr.getDataType()));
			} else {
				columns.put(attr.getSqlPhrase(), null);
			}
		}
		if (columns.size() > 0) {
			// create the where clause for comming keys
			String condition = "";
			// keys holds only the primary key, so for phrase "id" and id 7 the loop gives "id = 7
			// AND ", and the substring trims it to "id = 7". data's id must not be null.
			for (Map.Entry entry : keys.entrySet()) {
				condition += entry.getKey() + " = "
				+ entry.getValue().toString() + " AND ";
			}
			condition = condition.substring(0, condition.length() - 5);
			String sqlCommand = QueryBuilder.buildUpdateString(getEntity()
					.getTableName(), columns, condition);
			/**
			 * @Debug  debug mode
			 */
			print(sqlCommand);	
			return sqlCommand;
		} else
			return null;
	}
	/**
	 * @param condition
	 * @param param
	 * @return
	 * @throws MySystemException
	 * @throws MyApplicationException
	 */
	public Integer batchDeleteData(String condition ,Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Always deletes physically, even for logically deleted entities. It clears the whole
		// cache and returns null.
		String sqlCommand = QueryBuilder.buildDeleteString(getEntity().getTableName(), condition);
		this.executeUpdate(sqlCommand);
		this.clearCache();
		return null ;
	}
	/**
	 * @param id
	 * @param param : additional params that may be required 
	 * @return 0
	 * @throws MySystemException
	 * @throws MyApplicationException
	 */
	public Integer deleteData(Integer id ,Map<String, Object> param) throws MySystemException,MyApplicationException{
		// The row is read with the filter off, which also skips the cache, so a row already marked
		// as deleted is still found.
		Boolean logicalDeleted = getEntity().getDeleted() != null && getEntity().getDeleted().getIsDeleted();
		T data = findByPrimarykey(id,false);
		if (logicalDeleted)
			return deleteData(data,param);
		// A plain DELETE by id; the data read above, which may be null, is used only to drop cache
		// entries.
		String condition = getEntity().getPrimaryKey().getSqlPhrase() + " = " +id;
		String sqlCommand = QueryBuilder.buildDeleteString(getEntity().getTableName(), condition);
		this.executeUpdate(sqlCommand);
		removeDataFromCache(data);
		return 0;
	}
	/**
	 * @param data
	 * @param param : additional params that may be required 
	 * @return always 0
	 * @throws MySystemException
	 * @throws MyApplicationException
	 */
	public Integer deleteDataNonLogical(T data ,Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Always deletes the row physically, whatever the entity's logical-delete setting.
		String condition = getEntity().getPrimaryKey().getSqlPhrase() + " = " +data.getId();
		String sqlCommand = QueryBuilder.buildDeleteString(getEntity().getTableName(), condition);
		this.executeUpdate(sqlCommand);
		removeDataFromCache(data);
		return 0;
	}
	/**
	 * @param data
	 * @param param : additional params that may be required 
	 * @return 0
	 * @throws MySystemException
	 * @throws MyApplicationException
	 */
	public Integer deleteData(T data ,Map<String, Object> param) throws MySystemException,MyApplicationException{
		// Always tries the physical DELETE first and catches only the reference-conflict
		// exception. For a logically deleted entity the row ends up present and marked as deleted
		// in both cases. For other entities a conflict is rethrown, and success returns 0.
		String condition = getEntity().getPrimaryKey().getSqlPhrase() + " = " +data.getId();
		String sqlCommand = QueryBuilder.buildDeleteString(getEntity().getTableName(), condition);
		print(sqlCommand);

		boolean notDeletedByRefrence = false;
		MyDeleteException myDeleteException = null;
		try{
			this.executeUpdate(sqlCommand);
		}catch(MyDeleteException ex){
			notDeletedByRefrence = true;
			myDeleteException = ex;
		}
		removeDataFromCache(data);
		Boolean logicalDeleted = getEntity().getDeleted() != null && getEntity().getDeleted().getIsDeleted();
		if (logicalDeleted){
			Attribute attr = getEntity().getDeleted();
			// The flag is set before updateData or insertData so that it is among the attributes
			// they write.
			data.setAttr(attr.getName(), true);
			// keep the row marked as deleted: update it if it is still there, otherwise insert it again
			if(notDeletedByRefrence)
				this.updateData(data, null);
			else
				this.insertData(data, null);
			return 0;
		} else if (!notDeletedByRefrence)
			return 0;

		throw myDeleteException;
	}
	/**
	 * @return
	 */
	protected T newDataInstance() {
		// A subclass may supply instances by overriding getDataInstance. Otherwise tc is used when
		// the entity names no class, and the named class is loaded by reflection when it does.
		// Reflection errors are printed and give null.
		T data = getDataInstance();
		if (data != null)
			return data;
		try {
			if (getEntity().getClassName() == null && tc != null){
				return (T) tc.newInstance(); 
			}else{
				return (T) Class.forName(getEntity().getClassName()).newInstance();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * @return
	 */
	protected T getDataInstance(){
		// Returns null here, so newDataInstance falls back to reflection.
		return null;
	}
	
	/**
	 * @param data
	 */
	private void removeDataFromCache(T data){
		// For a Permanent cache, removes the entry under data's id and, for each attribute in data
		// that the entity knows, the findByKey entry keyed by that attribute's current value. An
		// attribute code with value 5 removes the key keyCondition gives for code and 5.
		if(data == null) return;
		if(getEntity().getCacheType() == Entity.CacheType.Permanent){
			DataCache cache = DataCacheManager.getCache(getEntity().getName());
			if(cache != null){
				Integer id = data.getId();
				Set<String> attributes = data.getAttr().keySet();
				cache.removeData(id);
				// drop the cached key lookups of this data as well
				for (String attrib : attributes) {
					Attribute keyAttr = getEntity().findAttribute(attrib);
					if(keyAttr != null){
						cache.removeData(keyCondition(keyAttr, data.getAttr(attrib)));
					}
				}
			}
		}
	}
	/**
	 * Empties the whole entity cache; used after writes whose condition may touch any row.
	 */
	private void clearCache(){
		if(getEntity().getCacheType() == Entity.CacheType.Permanent){
			DataCache cache = DataCacheManager.getCache(getEntity().getName());
			if(cache != null){
				cache.removeAll();
			}
		}
	}
	/**
	 * The timestamp is built on every call but printed only when showSql is true. Its fields are
	 * not zero-padded, so five minutes past the hour prints as 5, not 05.
	 */
	void print(String sqlCmd){
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR)+"/"+
			(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DATE)+" "+
			c.get(Calendar.HOUR_OF_DAY)+":"+
			c.get(Calendar.MINUTE)+":"+
			c.get(Calendar.SECOND)+"."+
			c.get(Calendar.MILLISECOND);
		if(showSql)
			System.out.println("\nDAO: "+time+"\n"+sqlCmd);
	}
	/**
	 * Convenience overload that prints the builder's current text.
	 */
	void print(StringBuilder sqlCmd){
		print(sqlCmd.toString());
	}

}
