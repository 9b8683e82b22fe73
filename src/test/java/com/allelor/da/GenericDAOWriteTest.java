/*
 * Checks the DAO's writes against the rows of test.sql. It covers generated ids, mandatory fields,
 * single, conditional and list updates, logical, physical and batch deletes, rows that others
 * refer to, and serials.
 */
package com.allelor.da;

import static com.allelor.example.Example.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.allelor.SampleDatabase;
import com.allelor.dm.GenericData;
import com.allelor.ex.MyApplicationException;
import com.allelor.ex.MyDeleteException;
import com.allelor.example.Example;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class GenericDAOWriteTest extends SampleDatabase {

    private GenericDAO<GenericData> persons;

    @BeforeEach
    public void createDAO() {
        persons = dao("Person");
    }

    /**
     * Passes false so that the name is read whether or not the row is marked deleted.
     */
    private Object nameOf(int id) {
        return persons.findByPrimarykey(id, false).getAttr("name");
    }

    @Test
    public void insertsWithTheNextGeneratedId() {
        // test.sql holds ids 1 to 5, so the next generated id is 6.
        assertEquals(6, persons.insertData(record("name", "Nima", "cityId", 3), null));
        assertEquals("Nima", nameOf(6));
    }

    @Test
    public void refusesARecordMissingAMandatoryField() {
        MyApplicationException e = assertThrows(MyApplicationException.class,
                () -> persons.insertData(record("cityId", 3), null));
        // The missing name is reported by message key. Nothing was inserted, since city 3 has no
        // row even when marked rows are counted.
        assertEquals("dao.fldMandatory", e.getExceptionMessages().get(0).getMsgKey());
        assertEquals(0, persons.findByKey("cityId", 3, false).size());
    }

    @Test
    public void updatesOneRecordAValueSetAndLists() {
        GenericData ali = persons.findByPrimarykey(3, null);
        ali.setAttr("name", "Ali Karimi");
        persons.updateData(ali, null);
        assertEquals("Ali Karimi", nameOf(3));

        // Sets cityId 3 on each row whose city_ref is 2, with the SQL condition naming the column.
        // The two unmarked rows of city 2 then belong to city 3.
        persons.batchUpdateData(Map.of("cityId", 3), "city_ref = 2", null);
        assertEquals(2, persons.findByKey("cityId", 3, null).size());

        GenericData sara = record("id", 1, "name", "Sara 2");
        GenericData reza = record("id", 2, "name", "Reza 2");
        persons.batchUpdateData(List.of(sara, reza), null);
        assertEquals("Reza 2", nameOf(2));

        sara.setAttr("name", "Sara 3");
        reza.setAttr("name", "Reza 3");
        assertEquals(2, persons.batchUpdateData_(List.of(sara, reza), null));
        assertEquals("Sara 3", nameOf(1));

        sara.setAttr("name", "Sara 4");
        reza.setAttr("name", "Reza 4");
        persons.batchUpdateDatamain(List.of(sara, reza), null);
        assertEquals("Sara 4", nameOf(1));
        assertEquals("Reza 4", nameOf(2));
    }

    @Test
    public void deletesLogicallyPhysicallyAndInBatches() {
        GenericDAO<GenericData> cities = dao("City");
        cities.deleteData(3, null);
        assertNull(cities.findByPrimarykey(3, null));

        // Persons are deleted logically, whether by record or by id. The row stays with deleted
        // set to true and is found only when the filter is true.
        persons.deleteData(persons.findByPrimarykey(1, null), null);
        assertNull(persons.findByPrimarykey(1, null));
        assertEquals(true, persons.findByPrimarykey(1, true).getAttr("deleted"));
        persons.deleteData(2, null);
        assertNotNull(persons.findByPrimarykey(2, true));

        // deleteDataNonLogical removes the row itself, and so does batchDeleteData with its SQL
        // condition. Even false, which includes marked rows, no longer finds either row.
        persons.deleteDataNonLogical(persons.findByPrimarykey(2, false), null);
        assertNull(persons.findByPrimarykey(2, false));
        persons.batchDeleteData("person_id = 5", null);
        assertNull(persons.findByPrimarykey(5, false));
    }

    @Test
    public void marksOrRefusesARowThatOthersReferTo() {
        // db is replaced before dao() runs, because dao() builds the DAO on this field.
        db = new SqlServerDatabase() {
            @Override
            public int getDeleteConfilictWithRefrenceCode() {
                return 1451; // MariaDB's error for a row that a foreign key refers to
            }
        };
        db.setConnectionString(Example.connectionString());
        persons = dao("Person");
        // Person 4 has an Employee row referring to it, and deleting it leaves the row marked
        // deleted. City 1, which persons refer to, throws MyDeleteException instead and stays.
        persons.deleteData(persons.findByPrimarykey(4, null), null);
        assertEquals(true, persons.findByPrimarykey(4, true).getAttr("deleted"));

        GenericDAO<GenericData> cities = dao("City");
        assertThrows(MyDeleteException.class, () -> cities.deleteData(cities.findByPrimarykey(1, null), null));
        assertNotNull(cities.findByPrimarykey(1, null));
    }

    @Test
    public void givesSerialsAndIds() {
        // A serial starts at the given value and rises by one per call. getSerial with an entity
        // name gives that table's next id, here 6.
        assertEquals("1000", persons.getSerial("invoice", "1000"));
        assertEquals("1001", persons.getSerial("invoice", "1000"));
        assertEquals(6, persons.getSerial("Person"));
    }
}
