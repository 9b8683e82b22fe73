/*
 * Links two entities through a source attribute and a destination attribute, and each end carries
 * a property name and a cardinality. The ends are identified by the entities that own those
 * attributes, compared by name ignoring case. isParticipant and getSide decide where a given
 * entity stands. getOtherSide, getCardinality, getAttribute and getPropertyName all go through
 * getSide and return null when the entity takes no part; the last three also return null when the
 * entity sits on both ends.
 */
package com.allelor.em;

/**
 * Metadata for relations between 2 entities
 */
public class Relation {

    private Attribute _srcAttribute;

    /** Getter for srcAttribute
     *
     * @return
     */
    public Attribute getSrcAttribute() {
        return _srcAttribute;
    }

    /** Setter for srcAttribute
     *
     * @param value
     */
    public void setSrcAttribute(Attribute value) {
        _srcAttribute = value;
    }

    private Attribute _dstAttribute;
    
    /** Getter for dstAttribute
     *
     * @return
     */
    public Attribute getDstAttribute() {
        return _dstAttribute;
    }

    /** Setter for dstAttribute
     *
     * @param value
     */
    public void setDstAttribute(Attribute value) {
        _dstAttribute = value;
    }

    private String _srcPropertyName;

    /**
     * Getter for property name of "source" entity.
     */
    public String getSrcPropertyName() {
        return _srcPropertyName;
    }

    /** Setter for srcPropertyName
     *
     * @param value
     */
    public void setSrcPropertyName(String value) {
        _srcPropertyName = value;
    }

    private String _dstPropertyName;
    
    
    /**
     * Getter for property name of the "destination" entity.
     */
    public String getDstPropertyName() {
        return _dstPropertyName;
    }
    
    /** Setter for dstPropertyName
     *
     * @param value
     */
    public void setDstPropertyName(String value) {
        _dstPropertyName = value;
    }
    
    private Cardinality _srcCardinality;

    /** Getter for srcCardinality
     *
     * @return
     */
    public Cardinality getSrcCardinality() {
        return _srcCardinality;
    }

    /** Setter for srcCardinality
     *
     * @param value
     */
    public void setSrcCardinality(Cardinality value) {
        _srcCardinality = value;
    }

    private Cardinality _dstCardinality;

    /** Getter for dstCardinality
     *
     * @return
     */
    public Cardinality getDstCardinality() {
        return _dstCardinality;
    }

    /** setter for dstCardinality
     *
     * @param value
     */
    public void setDstCardinality(Cardinality value) {
        _dstCardinality = value;
    }
 
    
    
    /**
     * Checks is entity with name is participant in this relationships
     * 
     * @param entityName
     * @return 
     */
    public boolean isParticipant(String entityName) {
        // Both attributes and their entities must be set, with names, or these calls throw
        // NullPointerException. A null entityName gives false on both ends.
        boolean b1 = getSrcAttribute().getEntity().getName().equalsIgnoreCase(entityName);
        boolean b2 = getDstAttribute().getEntity().getName().equalsIgnoreCase(entityName);
        if (!(b1 || b2)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks is entity is participant in this relationships
     * 
     * @param entity
     * @return 
     */
    public boolean isParticipant(Entity entity) {
        // Compares by name, not by reference, so a different Entity object whose name matches
        // ignoring case counts as a participant. An entity whose name is null is never a
        // participant.
        boolean b1 = getSrcAttribute().getEntity().getName().equalsIgnoreCase(entity.getName());
        boolean b2 = getDstAttribute().getEntity().getName().equalsIgnoreCase(entity.getName());
        if (!(b1 || b2)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns "side" - Source, Destination or Both of the specified entity 
     * @param entity
     * @return 
     */
    public RelationSide getSide(Entity entity) {
        if (!isParticipant(entity)) {
            return null;
        }        
        // Both flags hold when a relation joins an entity to itself. If the source and destination
        // attributes both belong to Employee, passing employee yields Both.
        boolean isSrc = entity.getName().equalsIgnoreCase(getSrcAttribute().getEntity().getName());
        boolean isDst = entity.getName().equalsIgnoreCase(getDstAttribute().getEntity().getName());
        if (isSrc && isDst) {return RelationSide.Both;}
        if (isSrc) {return RelationSide.Source;}
        if (isDst) {return RelationSide.Destination;}
        return null;
    }
    
    public RelationSide getSide(String entityName) {
        if (!isParticipant(entityName)) {
            return null;
        }        
        // Same decision as getSide(Entity), but driven by the name string.
        boolean isSrc = entityName.equalsIgnoreCase(getSrcAttribute().getEntity().getName());
        boolean isDst = entityName.equalsIgnoreCase(getDstAttribute().getEntity().getName());
        if (isSrc && isDst) {return RelationSide.Both;}
        if (isSrc) {return RelationSide.Source;}
        if (isDst) {return RelationSide.Destination;}
        return null;
    }
    
    /**
     * Returns "other side" of the specified entity
     * @param entity
     * @return 
     */
    public Entity getOtherSide(Entity entity) {
        // Source maps to the destination attribute's entity and Destination to the source
        // attribute's entity, swapping the ends.
        RelationSide entSide = getSide(entity);
        if (entSide == null) {
            return null;
        }
        switch (entSide) {
            case Source:
                return getDstAttribute().getEntity();
            case Destination:
                return getSrcAttribute().getEntity();
            case Both:
                // On a self relation the other side is the same entity, so the argument is
                // returned as it is.
                return entity;
        }
        
        return null;
    }
    
    
    
    public Cardinality getCardinality(Entity entity) {
        RelationSide entSide = getSide(entity);
        if (entSide == null) {
            return null;
        }
        switch (entSide) {
            case Source:
                return this.getSrcCardinality();
            case Destination:
                return this.getDstCardinality();
            case Both:
                // Which end's cardinality applies is ambiguous when the entity holds both ends, so
                // null is returned, just as for a non-participant. Callers cannot tell the two
                // cases apart from the result.
                return null;
        }
        
        return null;
    }
    
    public Attribute getAttribute(Entity entity) {
        RelationSide entSide = getSide(entity);
        if (entSide == null) {
            return null;
        }
        switch (entSide) {
            case Source:
                return this.getSrcAttribute();
            case Destination:
                return this.getDstAttribute();
            case Both:
                // Returns null for the same ambiguity as in getCardinality.
                return null;
        }
        
        return null;
    }
    
    public String getPropertyName(Entity entity) {
        RelationSide entSide = getSide(entity);
        if (entSide == null) {
            return null;
        }
        switch (entSide) {
            case Source:
                return this.getSrcPropertyName();
            case Destination:
                return this.getDstPropertyName();
            case Both:
                // Returns null for Both as well, for the same reason.
                return null;
        }
        
        return null;
    }
    
    /**
     * Multiplicity of one end of the relation, stored separately for source and destination.
     */
    public enum Cardinality {
        One,
        Many;
    }

    /**
     * Position of an entity in this relation as reported by getSide; Both marks a self relation.
     */
    public enum RelationSide {
        Source,
        Destination,
        Both;
    }
}
