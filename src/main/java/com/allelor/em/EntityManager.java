/*
 * Keeps a process-wide registry of entities behind a singleton that is created on first use.
 * Lookups scan the list by name, ignoring case.
 */
package com.allelor.em;

import java.util.ArrayList;
import java.util.List;

public class EntityManager {
    
    private static EntityManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized EntityManager getInstance() {
        if (instance == null) {
            instance = new EntityManager();
        }
        return instance;
    }
    
    protected EntityManager() {
        
    }
    
    private List<Entity> _entities = new ArrayList<Entity>();

    /**
     * Getter for list of entities
     * @return 
     */
    public List<Entity> getEntities() {
        return _entities;
    }
    
    /**
     * Returns the first entity whose name matches, ignoring case, or null. A null argument throws
     * NullPointerException.
     */
    public Entity getEntity(String entityName) {
        for (Entity ent : _entities) {
            if (entityName.equalsIgnoreCase(ent.getName())) {
                return ent;
            }
        }
        return null;
    }

    /**
     * Setter for entities
     * @param _entities 
     */
    public void setEntities(List<Entity> _entities) {
        this._entities = _entities;
    }
}
