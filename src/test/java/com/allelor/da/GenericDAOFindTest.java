/*
 * Checks the DAO's reads against the rows of test.sql. The fixture holds five persons with ids 1
 * to 5: ids 1, 2 and 5 are in city 1, ids 3 and 4 in city 2, and id 5 is marked deleted. It also
 * holds cities 1 to 3. Covered are key lookups, the deleted filter, an inherited entity, named
 * queries with parameters, conditions, ordering, paging and FROM overrides, aggregates, relations
 * and permanent caches. A subclassed wrapper shows that each query and aggregate closes its own
 * connection, even when it fails.
 */
package com.allelor.da;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allelor.SampleDatabase;
import com.allelor.common.Query.Aggregation;
import com.allelor.dm.DataCacheManager;
import com.allelor.dm.GenericData;
import com.allelor.em.Entity;
import com.allelor.ex.MySystemException;
import com.allelor.example.Example;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class GenericDAOFindTest extends SampleDatabase {

    private GenericDAO<GenericData> persons;

    @BeforeEach
    public void createDAO() {
        persons = dao("Person");
    }

    /**
     * The sorted set ignores result order, for queries that give none. namesInOrder keeps the
     * order where an ordering is asserted.
     */
    static Set<Object> names(List<? extends GenericData> records) {
        Set<Object> names = new TreeSet<Object>();
        records.forEach(record -> names.add(record.getAttr("name")));
        return names;
    }

    static List<Object> namesInOrder(List<? extends GenericData> records) {
        return records.stream().map(record -> record.getAttr("name")).collect(Collectors.toList());
    }

    @Test
    public void findsByKeysAndLeavesDeletedRowsOut() {
        assertEquals("Sara", persons.findByPrimarykey(1, null).getAttr("name"));
        // The null third argument leaves out rows marked deleted, so id 5 is missing here. True
        // returns only marked rows, and false returns all of them.
        assertEquals(Set.of("Sara", "Reza"), names(persons.findByKey("cityId", 1, null)));
        assertEquals(3, persons.findByUniquekey("name", "Ali", null).getId());
        assertEquals(Set.of("Mina"), names(persons.findByKeis(Map.of("cityId", 2, "name", "Mina"), null)));

        assertNull(persons.findByPrimarykey(5, null));
        assertEquals(Set.of("Omid"), names(persons.findByKey("cityId", 1, true)));
        assertEquals(Set.of("Sara", "Reza", "Omid"), names(persons.findByKey("cityId", 1, false)));
    }

    @Test
    public void findsAnInheritedEntityJoinedToItsBaseTable() {
        // Employee 4 is read together with its Person row, which supplies name and cityId, while
        // salary comes from the Employee row. BigDecimal.equals also compares scale, so the salary
        // must come back with two decimals.
        GenericData employee = dao("Employee").findByPrimarykey(4, null);
        assertEquals("Mina", employee.getAttr("name"));
        assertEquals(2, employee.getAttr("cityId"));
        assertEquals(new BigDecimal("1200.50"), employee.getAttr("salary"));
    }

    @Test
    public void findsByNamedQueryWithParametersConditionOrdersAndPages() {
        // With cityId 1, the query returns its two rows in its own order, which namesInOrder
        // checks. The condition string is SQL over column names and narrows the rows further.
        assertEquals(List.of("Reza", "Sara"), namesInOrder(persons.findByQuery("PersonQ", "byCity", Map.of("cityId", 1), 0, 0, null, null, null)));
        assertEquals(Set.of("Sara"), names(persons.findByQuery("PersonQ", "byCity", Map.of("cityId", 1), 0, 0, "person_name <> 'Reza'", null, null)));
        assertEquals(List.of("Mina", "Ali"), namesInOrder(persons.findByQuery("PersonQ", "byCity", Map.of("cityId", 2), 0, 0, null, new String[] { "person_id DESC" }, null)));
        // A null parameter map drops the cityId condition, which leaves the four unmarked rows.
        // With pages of 3 numbered from 1, page 1 holds three rows and page 2 the remaining one.
        assertEquals(Set.of("Ali", "Mina", "Reza"), names(persons.findByQuery("PersonQ", "byCity", null, 1, 3, null, null, null)));
        assertEquals(Set.of("Sara"), names(persons.findByQuery("PersonQ", "byCity", null, 2, 3, null, null, null)));
        assertEquals(Set.of("Mina", "Reza"), names(persons.findByIntervalQuery("PersonQ", "byCity", null, 2, 2, null, null, null)));
    }

    @Test
    public void fillsFixedParametersAndFromPartsForOneCallAlone() {
        // fixedCity needs its cityId. The second call's value replaces the first, so a filled
        // parameter lasts for one call only, and a call without a value throws.
        assertEquals(Set.of("Sara", "Reza"), names(persons.findByQuery("PersonQ", "fixedCity", Map.of("cityId", 1), 0, 0, null, null, null)));
        assertEquals(Set.of("Ali", "Mina"), names(persons.findByQuery("PersonQ", "fixedCity", Map.of("cityId", 2), 0, 0, null, null, null)));
        assertThrows(RuntimeException.class, () -> persons.findByQuery("PersonQ", "fixedCity", null, 0, 0, null, null, null));

        // This overload puts a FROM part in place of the query's own, here a subquery of the ids
        // below 3. The next call, made without it, returns all four rows again, so the override is
        // not kept.
        assertEquals(Set.of("Sara", "Reza"), names(persons.findByQuery("PersonQ", "byCity",
                "(SELECT * FROM Person WHERE person_id < 3) p", null, 0, 0, null, null, null)));
        assertEquals(4, persons.findByQuery("PersonQ", "byCity", null, 0, 0, null, null, null).size());
    }

    @Test
    public void findsThroughTableAndProcedureQueriesAndAsLinkedMap() {
        // The all query counts id 5 as well. inCity takes positional parameters keyed "1" and "2",
        // here city 1 and the pattern S%.
        assertEquals(5, persons.findByQuery("PersonQ", "all", null, 0, 0, null, null, null).size());
        assertEquals(Set.of("Sara"), names(persons.findByQuery("PersonQ", "inCity", Map.of("1", 1, "2", "S%"), 0, 0, null, null, null)));
        // The keys are person_id values as strings and the values are person_name. The marked row
        // is left out, and Map.equals ignores order.
        assertEquals(Map.of("1", "Sara", "2", "Reza", "3", "Ali", "4", "Mina"), persons.findAsLinkedMap("person_id", "person_name", null, null));
    }

    @Test
    public void selectsTheAttributesOfARelatedEntityIntoItsProperty() {
        Map<Object, Object> cities = new HashMap<Object, Object>();
        for (GenericData person : persons.findByQuery("PersonCity", "withCity", null, 0, 0, null, null, null))
            cities.put(person.getAttr("name"), ((GenericData) person.getProp("city")).getAttr("name"));
        assertEquals(Map.of("Sara", "Tehran", "Reza", "Tehran", "Ali", "Shiraz", "Mina", "Shiraz"), cities);
    }

    @Test
    public void closesTheConnectionOfEachQueryAndAggregate() throws Exception {
        List<Connection> handedOut = new ArrayList<Connection>();
        // The subclass records every connection the DAO takes, so each can be checked as closed
        // after its call returns.
        SqlServerDatabase keeping = new SqlServerDatabase() {
            public Connection getConnection() throws MySystemException {
                Connection conn = super.getConnection();
                handedOut.add(conn);
                return conn;
            }
        };
        keeping.setConnectionString(Example.connectionString());
        persons.setDB(keeping);
        assertEquals(2, persons.findByQuery("PersonQ", "byCity", Map.of("cityId", 1), 0, 0, null, null, null).size());
        assertEquals(2, persons.findByIntervalQuery("PersonQ", "byCity", null, 2, 2, null, null, null).size());
        assertEquals(4, persons.findAsLinkedMap("person_id", "person_name", null, null).size());
        assertEquals("4", persons.getAggrByQuery("PersonQ", "byCity", null, Aggregation.COUNT, "person_id", null, null));
        assertThrows(RuntimeException.class, () -> persons.findByQuery("PersonQ", "fixedCity", null, 0, 0, null, null, null));
        // Five calls, the failing one included, took one connection each, and all five are closed.
        assertEquals(5, handedOut.size());
        for (Connection conn : handedOut)
            assertTrue(conn.isClosed());
    }

    @Test
    public void refusesUnknownEntityQueriesAndQueries() {
        assertThrows(MySystemException.class, () -> persons.findByQuery("NoSuch", "byCity", null, 0, 0, null, null, null));
        assertThrows(MySystemException.class, () -> persons.findByQuery("PersonQ", "noSuch", null, 0, 0, null, null, null));
    }

    @Test
    public void aggregatesOverQueriesAndGroups() {
        assertEquals("2", persons.getAggrByQuery("PersonQ", "byCity", Map.of("cityId", 1), Aggregation.COUNT, "person_id", null, null));
        // SUM over city 2 adds ids 3 and 4, giving 7. Aggregate results come back as strings.
        assertEquals("7", persons.getAggrByQuery("PersonQ", "byCity", Map.of("cityId", 2), Aggregation.SUM, "person_id", null, null));
        assertEquals("2", persons.getAggrByQuery("PersonQ", "perCity", null, Aggregation.COUNT, "city_ref", null, null));
        assertEquals("5", persons.getAggrByQuery("PersonQ", "all", null, Aggregation.COUNT, "*", null, null));
    }

    @Test
    public void findsRelativesOnBothSidesOfARelation() {
        GenericData tehran = dao("City").findByPrimarykey(1, null);
        // Relations are followed by name from either side: persons from a city, city from a
        // person. An unknown relation name throws.
        assertEquals(Set.of("Sara", "Reza"), names(dao("City").findRelative(tehran, "persons", null)));
        GenericData sara = persons.findByPrimarykey(1, null);
        assertEquals(Set.of("Tehran"), names(persons.findRelative(sara, "city", null)));
        assertThrows(RuntimeException.class, () -> persons.findRelative(sara, "visited", null));
    }

    @Test
    public void keepsPermanentCachesFreshAndFillsRelatedObjectsFromThem() {
        GenericDAO<GenericData> cities = dao("City");
        assertEquals("Tehran", cities.findByPrimarykey(1, null).getAttr("name"));
        // Writes through the DAO keep the City cache current: the update, the insert and the
        // delete of city 3 are each seen by the next find.
        cities.updateData(Example.record("id", 1, "name", "Teheran"), null);
        assertEquals("Teheran", cities.findByPrimarykey(1, null).getAttr("name"));

        assertEquals(0, cities.findByKey("name", "Yazd", null).size());
        cities.insertData(Example.record("name", "Yazd"), null);
        assertEquals(1, cities.findByKey("name", "Yazd", null).size());

        assertEquals(1, cities.findByKey("name", "Tabriz", null).size());
        cities.deleteData(3, null);
        assertEquals(0, cities.findByKey("name", "Tabriz", null).size());

        // With caches on, the city property is filled from the City cache, which already holds the
        // updated name.
        persons.setUseCaches(true);
        GenericData city = (GenericData) persons.findByPrimarykey(1, null).getProp("city");
        assertEquals("Teheran", city.getAttr("name"));

        // This changes the shared Person metadata, which SampleDatabase reloads before the next
        // test. The cache is cleared so that the finds below refill it, and they show that the
        // deleted filter still holds when reading through the cache.
        persons.getEntity().setCacheType(Entity.CacheType.Permanent);
        DataCacheManager.getCache("Person").removeAll();
        assertEquals("Omid", persons.findByPrimarykey(5, true).getAttr("name"));
        assertNull(persons.findByPrimarykey(5, null));
        assertEquals(Set.of("Omid"), names(persons.findByKey("cityId", 1, true)));
        assertEquals(Set.of("Sara", "Reza"), names(persons.findByKey("cityId", 1, null)));
    }
}
