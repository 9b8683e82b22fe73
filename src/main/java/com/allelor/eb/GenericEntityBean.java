/*
 * Generic service layer over a GenericDAO. Each data method either forwards to the DAO or wraps
 * the DAO call between an overridable pre hook and post hook, which subclasses override for checks
 * and follow-up work. The public finders that take no flag pass a null onlyLogicalDeleted, while
 * the protected overloads take an explicit one. Inserts and updates walk the entity's base-entity
 * chain recursively, building a DAO for each level that shares the field DAO's database. The dao
 * field must come from an overridden getDAO or from setDAO before any data method runs.
 */
package com.allelor.eb;

import com.allelor.common.Query;
import com.allelor.da.GenericDAO;
import com.allelor.dm.GenericData;
import com.allelor.em.Attribute;
import com.allelor.em.Entity;
import com.allelor.em.EntityManager;
import com.allelor.ex.MyApplicationException;
import com.allelor.ex.MySystemException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用实体Bean，子类继承后可直接使用父类提供的通用数据服务
 */
public class GenericEntityBean<T extends GenericData>
{
    protected EntityManager entityManager = EntityManager.getInstance();
    
    private Class<T> tc = null;

    /*
     * 子类提供实体名称，缺省返回null
     */
    public String getEntityName() {
        return null;
    }
    
    /*
     * 按实体名称从EntityManager获取对应的entity
     */
    public Entity getEntity() {
        // Passes getEntityName(), which is null unless a subclass overrides it.
        return this.entityManager.getEntity(getEntityName());
    }
    
    //通过getDAO()初始化，子类可覆盖getDAO()提供dao实例
    protected GenericDAO<T> dao = getDAO();
    
	/**
	 * Field initializers run before this body, so dao is already set from getDAO(). In this class
	 * getDAO returns the field itself, which is still unset at that point, so dao starts as null
	 * unless a subclass overrides getDAO. Such an override runs before the subclass's own fields
	 * are initialized.
	 */
	public GenericEntityBean()
	{
	}
	
	/**
	 * Only stores the type token; dao is set up the same way as in the no-argument constructor.
	 */
	public GenericEntityBean(Class<T> tc)
	{
		this.tc = tc;
	}
	
    /*
     * 查询并按对应的EntityBean返回对象数据。
     */
	public T findByPrimarykey(Integer primarykey) throws MySystemException {
	    // Calls the DAO directly with a null flag, so overriding the protected overload does not
	    // change this call.
	    return dao.findByPrimarykey(primarykey, null);
	}
    /*
     * 查询并按对应的EntityBean返回对象数据。
     */
    protected T findByPrimarykey(Integer primarykey, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findByPrimarykey(primarykey, onlyLogicalDeleted);
    }

    public T findByUniquekey(String fieldName, Object searchObj) throws MySystemException {
        return dao.findByUniquekey(fieldName, searchObj, null);
    }
    
    protected T findByUniquekey(String fieldName, Object searchObj, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findByUniquekey(fieldName, searchObj, onlyLogicalDeleted);
    }
    
    public List<T> findByKey(String fieldName, Object searchObj) throws MySystemException {
        return dao.findByKey(fieldName, searchObj, null);
    }
    
    protected List<T> findByKey(String fieldName, Object searchObj, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findByKey(fieldName, searchObj, onlyLogicalDeleted);
    }

    protected List<T> findByKeis(Map<String, Object> kv) throws MySystemException {
        return dao.findByKeis(kv, null);
    }
    
    protected List<T> findByKeis(Map<String, Object> kv, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findByKeis(kv, onlyLogicalDeleted);
    }

    public LinkedHashMap<String, String> findAsLinkedMap(String fieldName, String textName, String condition, String[] orders) throws MySystemException {
        return dao.findAsLinkedMap(fieldName, textName, condition, orders);
    }
    
    /**
     * 按名称查询sql,并自动填空的查询
     */
    public List<T> findByQuery(String entityQueryName, String queryName, Map<String, Object> params, Integer pageNo, Integer pageSize, String condition, String[] orderBy) throws MySystemException {
        // Unlike the other public finders, this goes through the protected overload, so a subclass
        // override of that overload also changes this public call.
        return this.findByQuery(entityQueryName, queryName, params, pageNo, pageSize, condition, orderBy, null);
    }
    
    protected List<T> findByQuery(String entityQueryName, String queryName, Map<String, Object> params, Integer pageNo, Integer pageSize, String condition, String[] orderBy, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findByQuery(entityQueryName, queryName, params, pageNo, pageSize, condition, orderBy, onlyLogicalDeleted);
    }
    
    /**
     * 按名称查询sql,并自动填空的查询
     */
    public List findByIntervalQuery(String entityQueryName, String queryName, Map<String, Object> params, Integer start, Integer pageSize, String condition, String[] orderBy) throws MySystemException {
        // Calls the DAO directly, not the protected overload, and returns a raw List.
        return dao.findByIntervalQuery(entityQueryName, queryName, params, start, pageSize, condition, orderBy, null);
    }
    
    protected List findByIntervalQuery(String entityQueryName, String queryName, Map<String, Object> params, Integer start, Integer pageSize, String condition, String[] orderBy, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findByIntervalQuery(entityQueryName, queryName, params, start, pageSize, condition, orderBy, onlyLogicalDeleted);
    }
    
    protected String getAggrByQuery(
            String entityQueryName, String queryName, Map<String, Object> params, 
            Query.Aggregation aggrKind, String measure, String condition, Boolean onlyLogicalDeleted) 
            throws MySystemException {
        return dao.getAggrByQuery(entityQueryName, queryName, params, aggrKind, measure, condition, onlyLogicalDeleted);
        
    }
    
    public String getAggrByQuery(
            String entityQueryName, String queryName, Map<String, Object> params, 
            Query.Aggregation aggrKind, String measure, String condition) 
            throws MySystemException {
        // Also calls the DAO directly rather than the protected overload.
        return dao.getAggrByQuery(entityQueryName, queryName, params, aggrKind, measure, condition, null);
        
    }

    protected Integer batchUpdateData(List<T> valueSet, Map<String, Object> param) throws MySystemException, MyApplicationException {
        // This list form calls the DAO without the batch-update hooks, unlike the map form below.
        return dao.batchUpdateData(valueSet, param);
    }
   
    public Integer batchUpdateData(Map<String, Object> valueSet, String condition, Map<String, Object> param) throws MySystemException, MyApplicationException {
        // Order is pre hook, DAO, post hook; if the pre hook or the DAO throws, the post hook is
        // skipped and the exception propagates.
        preBatchUpdateData(valueSet, condition, param);
        Integer i = dao.batchUpdateData(valueSet, condition, param);
        postBatchUpdateData(valueSet, condition, param);
        return i;
    }
    
    public Integer batchDeleteData(String condition, Map<String, Object> param) throws MySystemException, MyApplicationException {
        // Same pre, DAO, post order as the map form of the batch update.
        preBatchDeleteData(condition, param);
        Integer i = dao.batchDeleteData(condition, param);
        postBatchDeleteData(condition, param);
        return i;
    }
    
    /*
     * 外部调用时，不需要在外部设置Base类属性的值，外部只需要设置本身需要的数据即可
     */
    protected Integer insertData(Entity entity, T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        
        // Recursively inserts one record across the base-entity chain and returns the row id for
        // this level. Example chain C extends B extends A: if all three have their own tables, A
        // inserts and returns 5, B stores 5 in its base reference and inserts as 9, and C stores 9
        // and inserts as 12. If B shares A's table instead, B updates row 5 with its own columns
        // and returns 5, so C stores 5.
        Entity baseEntity = entity.getBaseEntity();
        boolean hasBase = baseEntity != null;
        Integer id = null, baseId = null;

        if (hasBase) {
            // The deepest base is inserted first, so each level knows its parent's row id before
            // it writes its own reference.
            baseId = insertData(baseEntity, data, param);
        }

        boolean insert = true;
        //剔除了父子都在同表的情况
        if (hasBase) {
            // Table names are compared ignoring case; on a shared table, the base insert has
            // already created the row, so this level only fills in its own columns.
            insert = !baseEntity.getTableName().equalsIgnoreCase(entity.getTableName());
        }
        Attribute pk = entity.getPrimaryKey();
        Attribute baseRefAttribute = entity.getBaseRefAttribute();

        if (hasBase) {
            // Set even when the table is shared, so the reference attribute in data always holds
            // the base row id.
            data.setAttr(baseRefAttribute.getName(), baseId);
        }
        
        // A DAO for this level only, sharing the field DAO's database; the local name hides the
        // field, so the field must be reached as this.dao.
        GenericDAO dao = new GenericDAO(entity.getClass());
        dao.setDB(this.dao.getDB());
        dao.setEntity(entity);
        
        if (!insert) {
            //子类和父类是共表数据结构，这里更新子类自身的属性
            
            //待更新的条件
            String condition = pk.getSqlPhrase() + "=" + baseId;
            
            // Collects only the attributes declared by this entity, matched by entity name
            // ignoring case; null values are included, so they are written too.
            Map<String, Object>valueSet = new HashMap<String, Object>();
            for (Attribute field : entity.getAttributes()) {
                if (field.getEntity().getName().equalsIgnoreCase(entity.getName())) {
                    Object newValue = data.getAttr(field.getName());
                    valueSet.put(field.getName(), newValue);
                }
            }
            dao.batchUpdateData(valueSet, condition, param);
        } else {
            //非共表数据结构，需要为自己的表插入数据
            id = dao.insertData(data, param);
            // Overwrites data's id at each level, so after the whole chain it holds the outermost
            // inserted id.
            data.setId(id);
        }
        // Shared-table levels report the base row id, since they create no row of their own.
        return insert? id : baseId;
    }

    protected Integer insertData(T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        preInsertData(data, param);
        // The hooks wrap the whole chain once; the recursion starts from the DAO's entity, not
        // from getEntity().
        Integer l = insertData(this.dao.getEntity(), data, param);
        postInsertData(data, param);
        return l;
    }

    protected Integer updateData(Entity entity, T data, Integer pkId, Map<String, Object> param) throws MySystemException, MyApplicationException {
        
        // Updates the base chain before this level. The base row id is read from the stored row's
        // base reference, not from data, and the base step is skipped when that reference is null.
        // Each level updates the row of its own pkId. Always returns 0.
        Entity baseEntity = entity.getBaseEntity();
        boolean hasBase = baseEntity != null;
        Integer baseUpdateRes = null;
        Attribute baseRefAttribute = entity.getBaseRefAttribute();
        Attribute idAttr = entity.getPrimaryKey();
        
        Integer baseRef = null;
        
        //按传入的entity单独构造dao进行保存
        final GenericDAO _dao = new GenericDAO<GenericData>(GenericData.class);
        _dao.setDB(dao.getDB());
        _dao.setEntity(entity);
       
        if (hasBase) {
            GenericData cdata = _dao.findByPrimarykey(pkId, false);
            baseRef = (Integer)cdata.getAttr(baseRefAttribute.getName());
        }

        if (hasBase && baseRef != null) {
            baseUpdateRes = updateData(baseEntity, data, baseRef, param);
        }
        
        // A fresh copy for each level keeps the caller's data id unchanged while setId targets
        // this level's row; fillFrom drops null prop values from the copy.
        GenericData levelData = new GenericData();
        levelData.fillFrom(data);
        levelData.setId(pkId);
        _dao.updateData(levelData, param);

        return 0;
    }
    
    public String getSerial(String key, String initSerial) throws MySystemException, MyApplicationException
    {
        // Goes through getDAO(), so a subclass override supplies the DAO here, while the data
        // methods read the field.
        return this.getDAO().getSerial(key, initSerial);
    }
    
    public Integer getSerial(String key) throws MySystemException, MyApplicationException
    {
        return this.getDAO().getSerial(key);
    }

    protected Integer updateData(T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        preUpdateData(data, param);
        // Starts the chain at the DAO's entity with data's own id; r is always the 0 returned by
        // the per-level method.
        Integer r = updateData(dao.getEntity(), data, data.getId(), param);
        postUpdateData(data, param);
        return r;
    }
    
    protected Integer deleteData(T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        preDeleteData(data, param);
        // deleteData and deleteDataNonLogical call the same object hooks, so a hook cannot tell
        // which DAO call runs.
        Integer count = dao.deleteData(data, param);
        postDeleteData(data, param);
        return count;
    }
    
    protected Integer deleteDataNonLogical(T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        preDeleteData(data, param);
        Integer count = dao.deleteDataNonLogical(data, param);
        postDeleteData(data, param);
        return count;
    }
    
    protected Integer deleteData(Integer pkId, Map<String, Object> param) throws MySystemException, MyApplicationException {
        // The id-only delete uses the Integer hook overloads, not the object ones.
        preDeleteData(pkId, param);
        Integer r = dao.deleteData(pkId, param);
        postDeleteData(pkId, param);
        return r;
    }

    protected List<GenericData> findRelative(T data, String property) throws MySystemException {
        // Passes a null onlyLogicalDeleted flag to the overload below.
        return findRelative(data, property, null);
    }
    
    protected List<GenericData> findRelative(T data, String property, Boolean onlyLogicalDeleted) throws MySystemException {
        return dao.findRelative(data, property, onlyLogicalDeleted);
    }
  
    protected void setDAO(GenericDAO<T> dao) {
        // Replaces the DAO for every method that reads the field; insertData and updateData also
        // copy its database into their per-level DAOs.
        this.dao = dao;
    }

    protected GenericDAO<T> getDAO() {
        return this.dao;
    }
    
    /**
     * Called once per insertData(T, param), before any level of the chain is written, so throwing
     * here stops every insert.
     */
    protected void preInsertData (T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //可以设置自己的一些校验过程
    }
    
    /**
     * Runs after the whole chain has been written, when data's id holds the outermost inserted id.
     */
    protected void postInsertData (T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //一些结果处理过程
    }
    
    /**
     * Receives the same map object that is then passed to the DAO, so changes made here reach the
     * update.
     */
    protected void preBatchUpdateData (Map<String, Object> valueSet, String wherePhrase, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //可以设置自己的一些校验过程
    }
    
    protected void postBatchUpdateData (Map<String, Object> valueSet, String wherePhrase, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //一些结果处理过程
    }
    
    /**
     * Called once per updateData(T, param), before any level is written; batch updates do not call
     * it.
     */
    protected void preUpdateData (T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //可以设置自己的一些校验过程
    }
    
    protected void postUpdateData (T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //一些结果处理过程
    }
    
    protected void preBatchDeleteData (String wherePhrase, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //可以设置自己的一些校验过程
    }
    
    protected void postBatchDeleteData (String wherePhrase, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //一些结果处理过程
    }
    
    /**
     * Only deleteData(Integer, param) calls this overload.
     */
    protected void preDeleteData (Integer dataId, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //可以设置自己的一些校验过程
    }
    
    protected void postDeleteData (Integer dataId, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //一些结果处理过程
    }

    /**
     * Called by both deleteData(T, param) and deleteDataNonLogical.
     */
    protected void preDeleteData (T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //可以设置自己的一些校验过程
    }
    
    protected void postDeleteData (T data, Map<String, Object> param) throws MySystemException, MyApplicationException {
        //一些结果处理过程
    }

}
