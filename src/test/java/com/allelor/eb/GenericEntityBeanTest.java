/*
 * Runs GenericEntityBean inserts, updates and deletes against the sample database and records the
 * order in which the pre and post hooks fire. Employee derives from Person, so writes to an
 * employee also touch its base Person row. A recorded call log checks both the hook order and the
 * id each hook sees.
 */
package com.allelor.eb;

import static com.allelor.example.Example.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.allelor.SampleDatabase;
import com.allelor.dm.GenericData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class GenericEntityBeanTest extends SampleDatabase {

    /** A bean that notes its hooks as they run. */
    class Bean extends GenericEntityBean<GenericData> {
        /**
         * Hook calls in firing order, each carrying the record id where the hook has one.
         */
        final List<String> calls = new ArrayList<String>();

        Bean(String entityName) {
            setDAO(dao(entityName));
        }

        protected void preInsertData(GenericData data, Map<String, Object> param) {
            calls.add("preInsert");
        }

        protected void postInsertData(GenericData data, Map<String, Object> param) {
            calls.add("postInsert " + data.getId());
        }

        protected void preUpdateData(GenericData data, Map<String, Object> param) {
            calls.add("preUpdate " + data.getId());
        }

        protected void postUpdateData(GenericData data, Map<String, Object> param) {
            calls.add("postUpdate " + data.getId());
        }

        protected void preDeleteData(Integer dataId, Map<String, Object> param) {
            calls.add("preDelete " + dataId);
        }

        protected void postDeleteData(Integer dataId, Map<String, Object> param) {
            calls.add("postDelete " + dataId);
        }
    }

    @Test
    public void insertsAndUpdatesAlongTheInheritanceChain() {
        Bean employees = new Bean("Employee");
        // record builds a GenericData from name and value pairs, spanning Person's columns and
        // Employee's salary. The sample data leaves 6 as the next key.
        Integer id = employees.insertData(record("name", "Nima", "cityId", 3, "salary", new BigDecimal("900.00")), null);
        assertEquals(6, id);
        GenericData nima = employees.findByPrimarykey(id);
        // The base reference equals the new id, so the Person row and the Employee row share key
        // 6.
        assertEquals(6, nima.getAttr("personRef"));
        assertEquals("Nima", nima.getAttr("name"));

        nima.setAttr("name", "Nima Rad");
        nima.setAttr("salary", new BigDecimal("950.00"));
        employees.updateData(nima, null);
        nima = employees.findByPrimarykey(id);
        assertEquals("Nima Rad", nima.getAttr("name"));
        assertEquals(new BigDecimal("950.00"), nima.getAttr("salary"));
        // The pre-insert hook runs before an id exists, so it logs none, while the post hooks see
        // 6.
        assertEquals(List.of("preInsert", "postInsert 6", "preUpdate 6", "postUpdate 6"), employees.calls);

        // Inserts an Employee row directly with key 7 pointing to Person 3, bypassing the bean and
        // its hooks.
        employees.getDAO().executeUpdate("INSERT INTO Employee VALUES (7, 3, 500.00)");
        GenericData ali = employees.findByPrimarykey(7);
        ali.setAttr("name", "Ali Rad");
        // Updating the name writes through the base reference to Person 3. The record keeps the
        // employee's key 7, not the person's.
        employees.updateData(ali, null);
        assertEquals("Ali Rad", employees.findByPrimarykey(7).getAttr("name"));
        assertEquals(7, ali.getId());
    }

    @Test
    public void deletesByIdBetweenItsHooks() {
        Bean cities = new Bean("City");
        // Deletion works from the id alone. Afterwards findByPrimarykey returns null, and exactly
        // the two delete hooks ran.
        cities.deleteData(3, null);
        assertNull(cities.findByPrimarykey(3));
        assertEquals(List.of("preDelete 3", "postDelete 3"), cities.calls);
    }
}
