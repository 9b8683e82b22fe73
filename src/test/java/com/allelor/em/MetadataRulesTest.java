/*
 * Checks the rules in-memory metadata objects follow without a database: which side of a Relation
 * an entity is on, including self-relations; inheritance of the table name; and case-insensitive
 * lookup of attributes, entity queries and query attributes. It also checks how a Log matches
 * actions. Small helpers build entities, attributes and one-to-many relations by hand.
 */
package com.allelor.em;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MetadataRulesTest {

    /**
     * Creates an entity that has a name but no table and no attributes.
     */
    private static Entity entity(String name) {
        Entity entity = new Entity();
        entity.setName(name);
        return entity;
    }

    /**
     * Creates an attribute and adds it to the entity's list, so entity-level lookups can find it.
     */
    private static Attribute attribute(Entity entity, String name, boolean primary, boolean deleted) {
        Attribute attribute = new Attribute();
        attribute.setEntity(entity);
        attribute.setName(name);
        attribute.setIsPrimary(primary);
        attribute.setIsDeleted(deleted);
        entity.getAttributes().add(attribute);
        return attribute;
    }

    /**
     * Builds a relation whose source side is One and destination side is Many.
     */
    private static Relation relation(Attribute src, Attribute dst) {
        Relation relation = new Relation();
        relation.setSrcAttribute(src);
        relation.setDstAttribute(dst);
        relation.setSrcCardinality(Relation.Cardinality.One);
        relation.setDstCardinality(Relation.Cardinality.Many);
        return relation;
    }

    @Test
    public void relationsAnswerBySide() {
        Entity city = entity("City"), person = entity("Person");
        Attribute cityId = attribute(city, "id", true, false);
        Attribute personCity = attribute(person, "cityId", false, false);
        Attribute parent = attribute(person, "parentId", false, false);
        Relation relation = relation(cityId, personCity);
        // Sides are matched by entity name, ignoring case: a fresh entity named "CITY" is the
        // source. An overload takes the name as a string.
        assertEquals(Relation.RelationSide.Source, relation.getSide(entity("CITY")));
        assertEquals(Relation.RelationSide.Destination, relation.getSide("person"));
        // An entity on neither side gets null, not an exception.
        assertNull(relation.getSide(entity("Other")));
        assertSame(person, relation.getOtherSide(city));
        assertSame(city, relation.getOtherSide(person));
        assertEquals(Relation.Cardinality.One, relation.getCardinality(city));
        assertEquals(Relation.Cardinality.Many, relation.getCardinality(person));
        assertSame(personCity, relation.getAttribute(person));

        Relation self = relation(personCity, parent);
        // With both attributes on Person the side is Both and the other side is Person itself.
        // Cardinality and attribute are null because neither side can be chosen.
        assertEquals(Relation.RelationSide.Both, self.getSide(person));
        assertSame(person, self.getOtherSide(person));
        assertNull(self.getCardinality(person));
        assertNull(self.getAttribute(person));
    }

    @Test
    public void entitiesFindTheirPartsIgnoringCase() {
        Entity person = entity("Person");
        person.setTableName("Person");
        Entity employee = entity("Employee");
        employee.setBaseEntity(person);
        // With no table name of its own, Employee reports its base entity's table.
        assertEquals("Person", employee.getTableName());

        Attribute id = attribute(person, "id", true, false);
        Attribute deleted = attribute(person, "deleted", false, true);
        assertSame(id, person.getPrimaryKey());
        assertSame(deleted, person.getDeleted());
        assertSame(deleted, person.findAttribute("DELETED"));
        // The primary key is looked up only among Employee's own attributes, which are empty, so
        // the result is null even though Person has one.
        assertNull(employee.getPrimaryKey());

        EntityQuery entityQuery = new EntityQuery();
        entityQuery.setName("PersonQ");
        person.getQueries().add(entityQuery);
        assertSame(entityQuery, person.findEntityQuery("personq"));
        QueryAttribute own = new QueryAttribute(), staff = new QueryAttribute();
        own.setName("name");
        staff.setName("name");
        staff.setPropertyName("staff");
        entityQuery.getQueryAttributes().add(own);
        entityQuery.getQueryAttributes().add(staff);
        // A null property name selects the query attribute without one, and property names also
        // ignore case.
        assertSame(own, entityQuery.findQueryAttribute("NAME", null));
        assertSame(staff, entityQuery.findQueryAttribute("name", "Staff"));
        // No query attribute has property "other", so the lookup gives null.
        assertNull(entityQuery.findQueryAttribute("name", "other"));
    }

    @Test
    public void logsMatchTheirActions() {
        Log log = new Log();
        // A new log has no actions and so matches none.
        assertFalse(log.matches(Log.Actions.C));
        log.getActions().add(Log.Actions.C);
        log.getActions().add(Log.Actions.U);
        assertTrue(log.matches(Log.Actions.U));
        assertFalse(log.matches(Log.Actions.D));
    }
}
