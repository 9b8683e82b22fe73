/*
 * Builds an in-memory metadata model of entities, attributes, entity queries, queries, parameters,
 * logs and relations from metadata tables read through a DatabaseWrapper. loadEntities drives the
 * load: it opens one connection, reads the Entity table, then passes that connection and the
 * entity list to the private loaders in a fixed order, because each later step looks up objects
 * that earlier steps created. Rows refer to each other by case-insensitive name, and a row naming
 * an unknown entity or entity query is skipped. After loading, inherited attributes are merged
 * into each entity, and primitive query attributes are bound to entity attributes.
 */
package com.allelor.da;

import com.allelor.em.Attribute;
import com.allelor.em.BaseDataItem;
import com.allelor.em.Entity;
import com.allelor.em.EntityQuery;
import com.allelor.em.Log;
import com.allelor.em.LogAttribute;
import com.allelor.em.Query;
import com.allelor.em.QueryAttribute;
import com.allelor.em.QueryParam;
import com.allelor.em.Relation;
import com.allelor.ex.MySystemException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MetadataLoader {

	/**
	 * Static, so this tracing switch is shared by every instance; when true, each loader prints
	 * its own name, its SQL with a timestamp, and a key column of every row to standard output.
	 */
	private static boolean showSql = true;
	
  /**
   * Supplies the connection and the prepared statements; the private loaders open no connection of
   * their own and reuse the one that loadEntities obtains.
   */
  private DatabaseWrapper db;

	/**
	 * Only keeps the wrapper; nothing is read until loadEntities is called.
	 */
	public MetadataLoader(DatabaseWrapper db) {
		this.db = db;
	}

	public DatabaseWrapper getDb() {
		return db;
	}
	
	/**
	 * Adds each Attribute row to the entity whose name matches EntityName, reading rows in
	 * entityName, name order, so each entity's list keeps that order. A row for an unknown entity
	 * is skipped before DataTypeName is parsed; for a known entity, DataTypeName must be an exact
	 * DataType constant name, or valueOf throws and the whole load fails.
	 */
	private void loadAttributes(Connection conn, List<Entity> entities) throws MySystemException {
		if (showSql) System.out.println("loadAttributes:");
		String sql = "SELECT *  FROM Attribute order by entityName, name";
		showSql(sql);
		// The statement is created before the try, so an exception from getPreparedStatement
		// propagates as thrown and the finally below does not run; every loader here follows the
		// same pattern.
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			while(result.next()){
				Attribute attribute = new Attribute();
				if (showSql) System.out.println(result.getString("Name"));
				Entity entity = getEntity(entities, result.getString("EntityName"));
				if (entity == null) continue;
				attribute.setDataType(BaseDataItem.DataType.valueOf(result.getString("DataTypeName")));
				attribute.setEntity(entity);		
				attribute.setName(result.getString("Name"));
				attribute.setIsAutoInsert(result.getBoolean("IsAutoInsert"));
				attribute.setIsMandatory(result.getBoolean("IsMandatory"));
				attribute.setIsNoUpdate(result.getBoolean("IsNoUpdate"));
				attribute.setIsPrimary(result.getBoolean("IsPrimary"));
				attribute.setIsDeleted(result.getBoolean("IsDeleted"));
				attribute.setSqlPhrase(result.getString("DataColumn"));
				attribute.setTitle(result.getString("Title"));
				
				entity.getAttributes().add(attribute);
			}

		} catch (Exception e) {
			// Any failure in the loop, including a bad enum name, is wrapped in an unchecked
			// RuntimeException rather than the declared MySystemException; the finally then closes
			// the result and the statement and ignores errors from closing.
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
	}
	
	private void showSql(String sql) {
		if (!showSql) return;
		
		System.out.println(new Date() + " " + sql);
	}

	/**
	 * Fills each entity query's attribute list from QueryAttribute rows, then gives a default list
	 * to every entity query that got no rows. It must run after loadAttributes, because the
	 * default list is copied from the entity's attributes. Unlike Attribute rows, DataTypeName may
	 * be null here, and then the data type stays null.
	 */
	private void loadQueryAttributes(Connection conn, List<EntityQuery> entityQueries) throws MySystemException {
		if (showSql) System.out.println("loadQueryAttributes:");
		
		String sql = "SELECT *  FROM QueryAttribute order by entityQueryName, attributename";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			while(result.next()){
				if (showSql) System.out.println(result.getString("AttributeName"));
				
				QueryAttribute queryAttribute = new QueryAttribute();
				EntityQuery entityQuery = getEntityQuery(entityQueries, result.getString("EntityQueryName"));
				if (entityQuery == null) continue;
				
				queryAttribute.setEntityQuery(entityQuery);
				
				// Both type columns must hold exact constant names; a null or unknown value throws
				// and aborts the load.
				queryAttribute.setQueryAttrType(QueryAttribute.QueryAttributeType.valueOf(result.getString("QueryAttributeTypeName")));				
				queryAttribute.setAttrType(QueryAttribute.AttributeType.valueOf(result.getString("AttributeTypeName")));
				queryAttribute.setAttributeEntityName(result.getString("AttributeEntityName"));
				queryAttribute.setName(result.getString("AttributeName"));
				
				queryAttribute.setAlias(result.getString("AliasName"));
				queryAttribute.setPropertyName(result.getString("Property"));
				queryAttribute.setTitle(result.getString("Title"));
				queryAttribute.setSqlPhrase(result.getString("DataColumn"));
				
				String tmp = result.getString("DataTypeName");
				queryAttribute.setDataType(tmp == null ? null : BaseDataItem.DataType.valueOf(tmp));
									
				entityQuery.getQueryAttributes().add(queryAttribute);
				
			}
			
			// The default list holds one Primitive EntityAttribute entry per attribute of the
			// entity, in the entity's order. For example, an entity with attributes id and name
			// gives the entries id and name. Only the entity's own attributes exist at this point,
			// because inherited ones are merged later in loadEntities.
			for (EntityQuery entityQuery : entityQueries) {
				if (entityQuery.getQueryAttributes().size() > 0) continue; //This entityQuery's query attribute has been loaded from metadata;
				//Entity Type
				for (Attribute attr : entityQuery.getEntity().getAttributes()) {
					QueryAttribute queryAttribute = new QueryAttribute();
					queryAttribute.setEntityQuery(entityQuery);
					queryAttribute.setQueryAttrType(QueryAttribute.QueryAttributeType.EntityAttribute);
					queryAttribute.setAttrType(QueryAttribute.AttributeType.Primitive);
					queryAttribute.setAttributeEntityName(entityQuery.getEntity().getName());
					queryAttribute.setName(attr.getName());		
					entityQuery.getQueryAttributes().add(queryAttribute);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
	}

	/**
	 * Linear, case-insensitive search that returns the first match. name must be non-null, because
	 * equalsIgnoreCase is called on it; a miss returns null and prints a trace line.
	 */
	private EntityQuery getEntityQuery(List<EntityQuery> entityQueries, String name) {
		for (EntityQuery entityQuery : entityQueries) {
			if (name.equalsIgnoreCase(entityQuery.getName())) return entityQuery;
		}
		if (showSql) System.out.println("No Such EntityQuery: " + name);
		return null;
	}

	/**
	 * Builds a Log for each LogEntity row tied to an entity query, then fills each Log's
	 * attributes from the LogEntityAttribute rows with the same action text. It must run after
	 * loadQueryAttributes, because each attribute is resolved through findQueryAttribute.
	 */
	private void loadQueryLogs(Connection conn, List<EntityQuery> entityQueries) throws MySystemException {
		if (showSql) System.out.println(" loadQueryLogs:");
		String sql = "SELECT *  FROM LogEntity where entityqueryname is not null order by entityName";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			//Parse the result
			Map<Log, String> actionLogMap = new HashMap<Log, String>();
			
			while(result.next()){
				Log log = new Log();
				String tmp = result.getString("LogLevelName");
				// A null LogLevelName leaves the level null; a non-null value must name a LogLevel
				// constant.
				log.setLogLevel(tmp == null ? null : Log.LogLevel.valueOf(tmp));
				tmp = result.getString("action");
				// Each Log keeps its raw action text, to read its attribute rows below.
				actionLogMap.put(log, tmp);
				// The action column must be non-null. The regex [+] matches a literal plus sign,
				// which would be a quantifier if left unescaped; for example, "A+B" yields "A" and
				// "B", and each part must be a Log.Actions constant name.
				for (String actionName : tmp.split("[+]")) {
					log.getActions().add(Log.Actions.valueOf(actionName));
				}
				EntityQuery entityQuery = getEntityQuery(entityQueries, result.getString("EntityQueryName"));
				// A Log whose entity query is unknown is attached nowhere, but it stays in the
				// map, so its attribute query below still runs.
				if (entityQuery != null) entityQuery.getLogs().add(log);
			}
			
			for (Map.Entry<Log, String> entry : actionLogMap.entrySet()) {
				
				// This runs once per Log, so the statement and result variables are reassigned
				// inside the loop, each earlier statement closed first, and its result with it. A
				// Log takes the rows of its own entity query alone.
				sql = "SELECT *  FROM LogEntityAttribute  where entityqueryname is not null and action = ? order by entityName";
				statement.close();
				statement = this.getDb().getPreparedStatement(conn, sql);
				statement.setString(1, entry.getValue());
				result = statement.executeQuery();
				Log log = entry.getKey();
				while(result.next()){
					LogAttribute attr = new LogAttribute();
					attr.setLoggingFormat(result.getString("loggingFormat"));
					EntityQuery entityQuery = getEntityQuery(entityQueries, result.getString("EntityQueryName"));
					if (entityQuery == null || !entityQuery.getLogs().contains(log)) continue;
					// findQueryAttribute is given both the attribute name and the property name,
					// and whatever it returns is stored as the log attribute's data item.
					attr.setDataItem(entityQuery.findQueryAttribute(result.getString("attributeName"), result.getString("propertyName")));
					log.getLogAttributes().add(attr);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
	}
	
	/**
	 * Uses the same two-phase scheme as loadQueryLogs, but for logs that belong to an entity
	 * directly, where entityQueryName is null. Attributes resolve through Entity.findAttribute, so
	 * loadAttributes must run first.
	 */
	private void loadLogs(Connection conn, List<Entity> entities) throws MySystemException {
		if (showSql) System.out.println(" loadLogs:");
		String sql = "SELECT *  FROM LogEntity WHERE entityQueryName IS NULL order by entityName";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			//Parse the result
			Map<Log, String> actionLogMap = new HashMap<Log, String>();
			
			while(result.next()){
				Log log = new Log();
				String tmp = result.getString("LogLevelName");
				log.setLogLevel(tmp == null ? null : Log.LogLevel.valueOf(tmp));
				tmp = result.getString("action");
				// Same action text and '+' splitting as in loadQueryLogs.
				actionLogMap.put(log, tmp);
				for (String actionName : tmp.split("[+]")) {
					log.getActions().add(Log.Actions.valueOf(actionName));
				}
				Entity entity = getEntity(entities, result.getString("EntityName"));
				if (entity != null) entity.getLogs().add(log);
			}
			
			for (Map.Entry<Log, String> entry : actionLogMap.entrySet()) {
				
				sql = "SELECT *  FROM LogEntityAttribute WHERE entityQueryName IS NULL AND action = ?";
				statement.close();
				statement = this.getDb().getPreparedStatement(conn, sql);
				statement.setString(1, entry.getValue());
				result = statement.executeQuery();
				Log log = entry.getKey();
				while(result.next()){
					LogAttribute attr = new LogAttribute();
					attr.setLoggingFormat(result.getString("loggingFormat"));
					Entity entity = getEntity(entities, result.getString("EntityName"));
					// A row is used only if its entity already holds this Log, which keeps rows of
					// another entity with the same action text out of it.
					if (entity == null || !entity.getLogs().contains(log)) continue;
					attr.setDataItem(entity.findAttribute(result.getString("attributeName")));
					log.getLogAttributes().add(attr);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
	}

	/**
	 * Case-insensitive search within one entity query's Query list. queryName must be non-null,
	 * and a miss returns null without printing a trace line.
	 */
	private Query getQuery(List<Query> queries, String queryName) {
		for (Query query : queries) {
			if (queryName.equalsIgnoreCase(query.getName())) return query;
		}
		return null;
	}

	/**
	 * Reads QueryParam rows and attaches each one either to its entity query or, when queryName is
	 * set, to the Query of that name under the same entity query. It must follow loadQueries,
	 * which fills those Query lists. dataTypeName is required here and is parsed before the
	 * lookups, so a bad value fails even for a row that would be skipped.
	 */
	private void loadQueryParams(Connection conn, List<EntityQuery> entityQueries) throws MySystemException {
		if (showSql) System.out.println("loadQueryParams:");
		String sql = "SELECT *  FROM QueryParam order by entityQueryName, name";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			
			while(result.next()){
				if (showSql) System.out.println(result.getString("name"));
				
				QueryParam queryParam = new QueryParam();
				queryParam.setName(result.getString("name"));
				queryParam.setDataType(BaseDataItem.DataType.valueOf(result.getString("dataTypeName")));
				queryParam.setDefValue(result.getString("defValue"));
				queryParam.setSqlPhrase(result.getString("SqlCriteria"));
				queryParam.setTitle(result.getString("title"));
				queryParam.setIsFixed(result.getBoolean("isFixed"));

				String queryName = result.getString("queryName");
				EntityQuery entityQuery = getEntityQuery(entityQueries, result.getString("EntityQueryName"));
				if (entityQuery == null) continue;
				
				// A null queryName marks a parameter of the entity query as a whole.
				if (queryName == null) {
					entityQuery.getParameters().add(queryParam);
					continue;
				}
				Query query = getQuery(entityQuery.getQueries(), queryName);
				// When no Query under this entity query has the given name, the parameter is
				// dropped, with a trace line if tracing is on.
				if (query == null) {
					if (showSql) System.out.println("queryName:"  + queryName + " is undefined");
					continue;
				}
				query.getParameters().add(queryParam);
				
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
	}

	/**
	 * Creates one Query per row, with its type and five SQL clause parts, and adds it to the named
	 * entity query's list in Name order. queryTypeName is parsed before the entity query lookup,
	 * so a bad type fails the load even for a row that would be skipped.
	 */
	private void loadQueries(Connection conn, List<EntityQuery> entityQueries) throws MySystemException {
		if (showSql) System.out.println("loadQueries:");
		
		String sql = "SELECT *  FROM Query order by Name";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			while(result.next()){
				Query query = new Query();
				if (showSql) System.out.println(result.getString("Name"));
				query.setName(result.getString("Name"));
				query.setQueryType(Query.QueryType.valueOf(result.getString("queryTypeName")));
				EntityQuery entityQuery = getEntityQuery(entityQueries, result.getString("EntityQueryName"));
				if (entityQuery == null) continue;
				
				query.setEntityQuery(entityQuery);
				com.allelor.common.Query commonQuery = query.getQuery();
				commonQuery.setFromPart(result.getString("fromPart"));
				commonQuery.setWherePart(result.getString("wherePart"));
				commonQuery.setGroupByPart(result.getString("groupByPart"));
				commonQuery.setHavingPart(result.getString("havingPart"));
				commonQuery.setOrderByPart(result.getString("orderByPart"));
				
				entityQuery.getQueries().add(query);				
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
		
	}

	/**
	 * Creates an EntityQuery for each row whose entity is known, registering it both on the entity
	 * and in a local list. The dependent loaders then run on that list, and afterwards each entity
	 * gets a built-in select-all entity query.
	 */
	private void loadEntityQueries(Connection conn, List<Entity> entities) throws MySystemException {
		if (showSql) System.out.println("loadEntityQueries:");
		
		String sql = "SELECT *  FROM EntityQuery order by name";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			
			List<EntityQuery> entityQueries = new ArrayList<EntityQuery>();
			while(result.next()){
				if (showSql) System.out.println(result.getString("Name"));
				Entity entity = getEntity(entities, result.getString("EntityName"));
				if (entity == null) continue;
				EntityQuery entityQuery = new EntityQuery();
				entityQuery.setName(result.getString("Name"));
				entityQuery.setEntity(entity);
				entity.getQueries().add(entityQuery);
				entityQueries.add(entityQuery);
			}
			
			// The order matters: queries come before params, because params attach to queries by
			// name, and logs come last, because log attributes resolve through query attributes.
			loadQueryAttributes(conn, entityQueries);
			loadQueries(conn, entityQueries);
			loadQueryParams(conn, entityQueries);
			
			loadQueryLogs(conn, entityQueries);
			
			//Add build-in action select to all Entities.
			for (Entity entity : entities) {
				//Entity Type
				EntityQuery selectAllEQ = new EntityQuery();
				// The built-in entity query and its Query both have the empty name. They are added
				// only to the entity and not to entityQueries, so no metadata row is matched to
				// them. Their attributes copy the entity's own attributes at this point, before
				// inherited ones are merged.
				selectAllEQ.setName("");
				selectAllEQ.setEntity(entity);
				entity.getQueries().add(selectAllEQ);
				for (Attribute attr : entity.getAttributes()) {
					QueryAttribute queryAttribute = new QueryAttribute();
					queryAttribute.setEntityQuery(selectAllEQ);
					queryAttribute.setQueryAttrType(QueryAttribute.QueryAttributeType.EntityAttribute);
					queryAttribute.setAttrType(QueryAttribute.AttributeType.Primitive);
					queryAttribute.setAttributeEntityName(entity.getName());
					queryAttribute.setName(attr.getName());		
					selectAllEQ.getQueryAttributes().add(queryAttribute);
					
				}
				Query selectAllQ =  new Query();
				selectAllQ.setName("");
				selectAllQ.setQueryType(Query.QueryType.QT_Query);
				// The select-all Query sets only its from part, which is the entity's table name.
				selectAllQ.getQuery().setFromPart(entity.getTableName());
				selectAllQ.setEntityQuery(selectAllEQ);
				selectAllEQ.getQueries().add(selectAllQ);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
		
	}

	/**
	 * Builds a Relation for each Relationship row whose two entities are both known, resolving the
	 * attribute and cardinality at each end. The same Relation object is then registered on both
	 * entities, each under that side's property name.
	 */
	private void loadAttributeRelations(Connection conn, List<Entity> entities) throws MySystemException {
		String sql = "SELECT *  FROM Relationship order by SrcEntityName, SrcAttributeName";
		showSql(sql);
		PreparedStatement statement = this.getDb().getPreparedStatement(conn, sql);
		ResultSet result = null;
		
		try {
			result = statement.executeQuery();
			while(result.next()){
				if (showSql) System.out.println(result.getString("SrcEntityName") + "." + result.getString("SrcAttributeName") + "-" 
						+ result.getString("DstEntityName") + "." + result.getString("DstAttributeName"));
				String srcEntName = result.getString("SrcEntityName");				
				String dstEntName = result.getString("DstEntityName");
				
				Entity srcEnt = getEntity(entities, srcEntName);
				if (srcEnt == null) continue;
						
				Entity dstEnt = getEntity(entities, dstEntName);
				if (dstEnt == null) continue;
				
				Relation relation = new Relation();
				
				String srcAttrName = result.getString("SrcAttributeName");				
				Attribute srcAttr = srcEnt.findAttribute(srcAttrName);
				relation.setSrcAttribute(srcAttr);
				
				String dstAttrName = result.getString("DstAttributeName");				
				Attribute dstAttr = dstEnt.findAttribute(dstAttrName);
				relation.setDstAttribute(dstAttr);
				
				String srcProperty = result.getString("SrcPropertyName");				
				relation.setSrcPropertyName(srcProperty);

				String dstProperty = result.getString("DstPropertyName");				
				relation.setDstPropertyName(dstProperty);

				String cardinality = result.getString("DstCardinality");				
				// Cardinality accepts the shorthand 1 and * as well as constant names: "1" becomes
				// One, "*" becomes Many, and any other text goes to valueOf unchanged, so it must
				// match a Cardinality constant exactly. A null column makes valueOf throw, which
				// aborts the load.
				if ("1".equals(cardinality)) {
					cardinality = "One";
				} else if ("*".equals(cardinality)) {
					cardinality = "Many";
				}				
				Relation.Cardinality dstCardinality = Relation.Cardinality.valueOf(cardinality);
				relation.setDstCardinality(dstCardinality);

				// Same mapping for the source side.
				cardinality = result.getString("SrcCardinality");				
				if ("1".equals(cardinality)) {
					cardinality = "One";
				} else if ("*".equals(cardinality)) {
					cardinality = "Many";
				}				
				Relation.Cardinality srcCardinality = Relation.Cardinality.valueOf(cardinality);
				relation.setSrcCardinality(srcCardinality);
				
				srcEnt.getRelations().put(relation.getSrcPropertyName(), relation);
				dstEnt.getRelations().put(relation.getDstPropertyName(), relation);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
		}
	}
	
	/**
	 * Loads the whole model over a single connection and returns the entity list, closing the
	 * result, statement and connection in the finally block. The Entity SQL has no ORDER BY, so
	 * the list follows the database's unspecified row order. cacheTypeName must name a CacheType
	 * constant.
	 */
	public List<Entity> loadEntities() throws MySystemException {

		String sql = "SELECT *  FROM Entity";
		showSql(sql);
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		List<Entity> list = null;
		try {
			// The connection is obtained inside the try, so a failure to connect is wrapped in a
			// RuntimeException like any other failure.
			conn = this.getDb().getConnection();

			statement = this.getDb().getPreparedStatement(conn, sql);
			
			list = new ArrayList<Entity>();
			
			result = statement.executeQuery();
			
			while(result.next()){
				Entity entity = new Entity();
				entity.setName(result.getString("name"));
				if (showSql) System.out.println(entity.getName());
				entity.setCacheType(Entity.CacheType.valueOf(result.getString("cacheTypeName")));
				entity.setCacheTime(result.getInt("cacheTime"));
				entity.setTableName(result.getString("tableName"));
				entity.setClassName(result.getString("className"));
				entity.setTitle(result.getString("title"));
				entity.setBaseEntityName(result.getString("baseEntityName"));
				entity.setBaseRefAttributeName(result.getString("baseRefAttributeName"));
				
				list.add(entity);
			}
			
			// Attributes load first because logs, entity queries and relations all resolve
			// attributes by name. Relations load before inheritance is merged, so they see only
			// each entity's own attributes.
			loadAttributes(conn, list);
			loadLogs(conn, list);
			loadEntityQueries(conn, list);
			loadAttributeRelations(conn, list);
			
			// Every entity is reformed before any query, so that query attributes find inherited
			// attributes of any entity.
			for (Entity entity : list) {
				reformEntity(list, entity);
			}
			// Covers every entity query of every entity, including the built-in select-all ones.
			for (Entity entity : list) {
				for (EntityQuery entityQuery : entity.getQueries()) {
					reformEntityQuery(list, entityQuery);
				}
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(result != null)
					result.close();
			} catch (SQLException e1) {}
			//Close the Statement
			try {
				if(statement != null)
					statement.close();
			} catch (SQLException e1) {}
			//Close the Connection
			try {
				if(conn != null)
					conn.close();
			} catch (SQLException e1) {}
		}
		// On a normal return this is never null, because any failure has already thrown.
		return list;
	}

	/**
	 * Linear, case-insensitive search that returns the first match, or null with a trace line.
	 * entityName must be non-null.
	 */
	private Entity getEntity(List<Entity> entities, String entityName) {
		for (Entity entity : entities) {
			if (entityName.equalsIgnoreCase(entity.getName())) return entity;
		}
		if (showSql) System.out.println("No Such Entity: " + entityName);
		return null;
	}

	/**
	 * Merges inherited attributes down the base chain and records the base entity and base
	 * reference attribute. Returning early once a base entity is set means each entity is reformed
	 * at most once, and it ends the recursion. For example, with C based on B and B based on A,
	 * reforming C first reforms B, which gains A's attributes, and then C gains B's list, which
	 * already includes them. If A were based on B and B on A, the second visit to A would return
	 * at once.
	 */
	private void reformEntity(List<Entity> entities, Entity entity) {
		if (entity == null) return;
		if (entity.getBaseEntityName() == null || (entity.getBaseEntityName() != null && entity.getBaseEntity() != null)) return;
		
		// The base reference attribute is looked up and set before the base entity is found, so it
		// is set even when the base name matches no entity.
		Attribute baseRefAttr = entity.findAttribute(entity.getBaseRefAttributeName());
		entity.setBaseRefAttribute(baseRefAttr);
		Entity baseEntity = getEntity(entities, entity.getBaseEntityName());
		if (baseEntity == null) return;
		entity.setBaseEntity(baseEntity);
		
		//Recursive call for its base entity;
		reformEntity(entities, baseEntity);
		
		// Only names the entity lacks are copied, so an attribute that the entity defines itself
		// takes precedence. The copied objects are the base's own instances and keep the entity
		// they were loaded with.
		for (Attribute attr : baseEntity.getAttributes()) {
			//Check if there is attribute with the same name, it may be an overridden attribute.
			if (entity.findAttribute(attr.getName()) == null) entity.getAttributes().add(attr);
		}
		
	}

	/**
	 * Binds each Primitive query attribute to the Attribute of the same name within the entity
	 * named by attributeEntityName. Other attribute types are left alone, and entries whose entity
	 * is unknown are skipped.
	 */
	private void reformEntityQuery(List<Entity> entities, EntityQuery entityQuery) {
		QueryAttribute.AttributeType attributeType = null;
		String attributeEntityName = null;
		String attributeName = null;
		Entity entity = null;
		List<QueryAttribute> list = entityQuery.getQueryAttributes();
		for (QueryAttribute queryAttribute : list) {
			attributeType = queryAttribute.getAttrType();
			if (QueryAttribute.AttributeType.Primitive == attributeType) {
				attributeEntityName = queryAttribute.getAttributeEntityName();
				attributeName = queryAttribute.getName();
				entity = getEntity(entities, attributeEntityName);
				if (entity == null) continue;
				queryAttribute.setAttribute(entity.findAttribute(attributeName));
			}
		}
	}
	
}
