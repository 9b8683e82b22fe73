/*
 * Checks that the metadata the sample database loads through the singleton EntityManager links
 * entities, inherited attributes, relations, queries and logs. Most checks use assertSame rather
 * than assertEquals. They prove that the loader hands out one shared Attribute, Relation or
 * QueryAttribute object to every place that refers to it, not a copy.
 */
package com.allelor.da;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allelor.SampleDatabase;
import com.allelor.em.Entity;
import com.allelor.em.EntityManager;
import com.allelor.em.EntityQuery;
import com.allelor.em.Log;
import com.allelor.em.Query;
import com.allelor.em.QueryParam;
import com.allelor.em.Relation;

import org.junit.jupiter.api.Test;

public class MetadataLoaderTest extends SampleDatabase {

    @Test
    public void loadsEntitiesInheritanceRelationsAndQueries() {
        EntityManager em = EntityManager.getInstance();
        Entity city = em.getEntity("City");
        Entity person = em.getEntity("Person");
        Entity employee = em.getEntity("Employee");
        assertEquals(Entity.CacheType.Permanent, city.getCacheType());
        // Employee's base is Person. The name attribute found on Employee is the very object
        // Person holds, so findAttribute on a derived entity reaches the base entity's attributes.
        assertSame(person, employee.getBaseEntity());
        assertEquals("person_ref", employee.getBaseRefAttribute().getSqlPhrase());
        assertSame(person.findAttribute("name"), employee.findAttribute("name"));
        // The derived entity keeps its own key column, employee_id, rather than inheriting
        // Person's key.
        assertEquals("employee_id", employee.getPrimaryKey().getSqlPhrase());
        assertEquals("deleted", person.getDeleted().getSqlPhrase());

        // One Relation object is registered on both sides, under "city" on Person and "persons" on
        // City. getOtherSide and getCardinality then answer from the side that is passed in:
        // Person's side is Many.
        Relation relation = person.getRelations().get("city");
        assertSame(relation, city.getRelations().get("persons"));
        assertSame(city, relation.getOtherSide(person));
        assertEquals(Relation.Cardinality.Many, relation.getCardinality(person));

        // Named queries are reached in two steps: first the entity query PersonQ, then the query
        // byCity inside it.
        Query byCity = person.findEntityQuery("PersonQ").findQuery("byCity");
        assertEquals(Query.QueryType.QT_Query, byCity.getQueryType());
        assertEquals("person_name", byCity.getQuery().getOrderByPart());
        // A parameter carries its SQL fragment with the JDBC placeholder, ready to be added to the
        // WHERE part.
        QueryParam param = byCity.getParameters().get(0);
        assertEquals("cityId", param.getName());
        assertEquals("city_ref = ?", param.getSqlPhrase());
    }

    @Test
    public void linksQueryAttributesToAttributesInheritedByLaterEntities() {
        Entity city = EntityManager.getInstance().getEntity("City");
        Entity person = EntityManager.getInstance().getEntity("Person");
        // The query attribute "name" under property "staff" on City's CityStaff points to Person's
        // own attribute. So the link resolves to an attribute of another entity, not to a copy.
        assertSame(person.findAttribute("name"),
                city.findEntityQuery("CityStaff").findQueryAttribute("name", "staff").getAttribute());
    }

    @Test
    public void givesEachLogTheAttributesOfItsOwnEntity() {
        Entity city = EntityManager.getInstance().getEntity("City");
        Entity person = EntityManager.getInstance().getEntity("Person");
        // City has a single log, and its first log attribute is City's own name attribute, not one
        // from another entity.
        assertEquals(1, city.getLogs().size());
        assertSame(city.findAttribute("name"), city.getLogs().get(0).getLogAttributes().get(0).getDataItem());
        assertEquals(2, person.getLogs().get(0).getLogAttributes().size());
        // matches answers whether the log covers the given action; the Person log covers U.
        assertTrue(person.getLogs().get(0).matches(Log.Actions.U));

        EntityQuery staff = city.findEntityQuery("CityStaff");
        // For an entity query, the log attributes point to the query's QueryAttribute objects
        // rather than to entity attributes.
        assertSame(staff.findQueryAttribute("name", "staff"), staff.getLogs().get(0).getLogAttributes().get(0).getDataItem());
        assertEquals(1, person.findEntityQuery("PersonCity").getLogs().get(0).getLogAttributes().size());
    }
}
