/*
 * A dynamic record: column values live in the attr map, temporary non-column values in prop, and
 * defaults in defValue, and each getter creates its map on first use. The id is only the attr
 * entry under ID_ATTR, so getId and setId go through the attr map. Every mutating setter first
 * asks getIsReadOnly, which a subclass overrides to freeze the object. fillFrom and Clone copy
 * state from one record to another.
 */
package com.allelor.dm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GenericData
implements DataInterface, Cloneable {
    
    /*
     * 符合规范，需要指定特定的serialVersionUID值
     */
    private static final long serialVersionUID = 1L;
    
    public final static String DEFAULT_DATETIME_NOW = "DT_NOW";
    
    public final static String ID_ATTR = "id";
    
    //属性：数据表内属性
    private HashMap<String, Object> attr;
    
    //属性：系统中需要临时使用的非表内属性
    private HashMap<String,Object> prop;
    
    //default values
    private HashMap<String,Object> defValue;
    
    /**
     * Prints the attr map, then each prop value on its own line; null prop values add nothing.
     */
    public String toString() {
        String str = "";
        if (getAttr() != null) {
            str = getAttr().toString();
        }
        Collection<Object> pl = getProp().values();
        for (Object o : pl) {
            str += o == null ? "" : "\n" + o.toString();
        }
        return str;
    }

    /**
     * Builds a new instance of the runtime class by reflection, so a subclass needs an accessible
     * no-argument constructor. The three maps are shallow HashMap clones, so the values themselves
     * are shared. If reflection fails, the stack trace is printed and null is returned.
     */
    public Object Clone() {
        GenericData o = null;
        try {
            o = (GenericData)Class.forName(this.getClass().getName())
                                  .newInstance();
            o.attr = (HashMap<String, Object>)this.getAttr().clone();
            o.prop = (HashMap<String, Object>)this.getProp().clone();
            o.defValue = (HashMap<String, Object>)this.getDefValue().clone();
            o.setId(this.getId());
        }
        catch (InstantiationException e1) {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        return o;
    }

    public Object getAttr(String attrName) {
        return getAttr().get(attrName);
    }

    /**
     * The read-only check sits inside the loop, so an empty map returns without checking and a
     * non-empty map throws before its first put.
     */
    public void setAttr(Map<String, Object> newattr) {
        for (String key : newattr.keySet()) {
            if (getIsReadOnly()) {
                throw new RuntimeException("The data is read only.");
            }
            getAttr().put(key, newattr.get(key));
        }
    }
    
    public void setAttr(String key, Object value) {
        if (getIsReadOnly()) {
            throw new RuntimeException("The data is read only.");
        }
        getAttr().put(key, value);
    }
    
    public Object getProp(String key) {
        return getProp().get(key);
    }
    
    public void setProp(String key, Object value) {
        if (getIsReadOnly()) {
            throw new RuntimeException("The data is read only.");
        }
        getProp().put(key, value);
    }

    /**
     * Merges into the existing prop map with putAll, so keys that are absent from the argument are
     * kept.
     */
    public void setProp(HashMap<String, Object> prop) {
        if (getIsReadOnly()) {
            throw new RuntimeException("The data is read only.");
        }
        getProp().putAll(prop);
    }
    
    /**
     * Copies the id, every attr entry including null values, and only the non-null prop values;
     * defaults are not copied. All writes go through the setters, so a read-only target throws.
     */
    public void fillFrom(GenericData refobj) {
        if (refobj == null) return;
        this.setId(refobj.getId());
        for (String key : refobj.getAttr().keySet()) {
            this.setAttr(key, refobj.getAttr(key));
        }
        for (String key : refobj.getProp().keySet()) {
            if (refobj.getProp(key) != null) {
                this.setProp(key, refobj.getProp(key));
            }
        }
    }

    /**
     * Never returns null: the map is created on first access, and the same instance is returned
     * after that.
     */
    public HashMap<String, Object> getAttr() {
        if (this.attr == null) this.attr = new HashMap<String, Object>();
        return attr;
    }

    public HashMap<String,Object> getProp() {
        if (this.prop == null) this.prop = new HashMap<String, Object>();
        return prop;
    }

    public HashMap<String, Object> getDefValue() {
        if (this.defValue == null) this.defValue = new HashMap<String, Object>();
        return defValue;
    }

    public void setDefValue(String key, Object value) {
        if (getIsReadOnly()) {
            throw new RuntimeException("The data is read only.");
        }
        getDefValue().put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object getDefValue(String key) {
        if (this.defValue == null) {
            this.defValue = new HashMap<String, Object>();
        }
        if (this.defValue.containsKey(key)) {
            return this.defValue.get(key);
        }
        else {
            return null;
        }
    }
    
    /**
     * Casts the stored entry, so a non-Integer value under ID_ATTR throws ClassCastException, and
     * a missing id gives null.
     */
    public Integer getId() {
        return (Integer)getAttr(ID_ATTR);
    }

    public void setId(Integer classId) {
        setAttr(ID_ATTR, classId);
    }
    
    public String getText() {
        //子类可提供唯一标识一条记录的文本
        return null; 
    }

    public void InitCache() {
    }
    
    /**
     * Each setter, and fillFrom through them, calls this before writing; returning true makes them
     * throw RuntimeException.
     */
    public boolean getIsReadOnly() {
        //子类可以通过覆盖该方法进入只读状态，不再允许更改数据对象
        return false;
    }
    
    public String getClassName() {
        return this.getClass().getName();
    }

}
