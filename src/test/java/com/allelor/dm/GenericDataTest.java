/*
 * Tests GenericData records: Clone, which copies the attribute, property and default-value maps;
 * fillFrom, which merges another record; the read-only guard on every setter; and DataCacheManager
 * caches keyed by record id.
 */
package com.allelor.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class GenericDataTest {

    /**
     * Overrides getIsReadOnly so that each setter below should throw.
     */
    public static class ReadOnlyData extends GenericData {
        public boolean getIsReadOnly() {
            return true;
        }
    }

    /**
     * Empty subclass, used to show that Clone creates an instance of the runtime class.
     */
    public static class City extends GenericData {
    }

    @Test
    public void clonesIntoItsOwnClassWithCopiedMaps() {
        City city = new City();
        city.setId(1);
        city.setProp("note", "n");
        city.setDefValue("name", "none");
        // The cast succeeds only because Clone builds a City, not a plain GenericData.
        City clone = (City) city.Clone();
        assertEquals(1, clone.getId());
        assertEquals("n", clone.getProp("note"));
        assertEquals("none", clone.getDefValue("name"));
        // Setting an attribute on the clone leaves the original untouched, and the property maps
        // are distinct objects, so the maps are copied rather than shared.
        clone.setAttr("name", "Yazd");
        assertNull(city.getAttr("name"));
        assertNotSame(city.getProp(), clone.getProp());
    }

    @Test
    public void fillsFromAnotherRecordSkippingNullProperties() {
        GenericData from = new GenericData();
        from.setId(2);
        from.setAttr("name", null);
        from.setProp("note", null);
        from.setProp("tag", "t");
        GenericData to = new GenericData();
        to.setAttr("name", "old");
        to.setProp("note", "kept");
        // fillFrom copies the id and every attribute, nulls included, so name becomes null.
        // Properties are copied only when non-null, so note keeps "kept" and tag arrives.
        to.fillFrom(from);
        assertEquals(2, to.getId());
        assertNull(to.getAttr("name"));
        assertEquals("kept", to.getProp("note"));
        assertEquals("t", to.getProp("tag"));
        // An unknown default value reads as null, not as an exception.
        assertNull(to.getDefValue("missing"));
    }

    @Test
    public void refusesChangesWhenReadOnly() {
        ReadOnlyData data = new ReadOnlyData();
        assertThrows(RuntimeException.class, () -> data.setAttr("a", 1));
        // The map form of setAttr is guarded as well as the single-name form.
        assertThrows(RuntimeException.class, () -> data.setAttr(Map.of("a", 1)));
        assertThrows(RuntimeException.class, () -> data.setProp("a", 1));
        assertThrows(RuntimeException.class, () -> data.setDefValue("a", 1));
    }

    @Test
    public void registersCachesAndKeysRecordsById() {
        DataCache cache = DataCacheManager.getCache("GenericDataTest");
        // getCache returns the same instance for the same name, and a new cache starts empty.
        assertSame(cache, DataCacheManager.getCache("GenericDataTest"));
        assertEquals(0, cache.readCache().size());
        GenericData first = new GenericData();
        first.setId(1);
        GenericData second = new GenericData();
        second.setId(2);
        cache.fillCache(List.of(first, second));
        // fillCache keys each record by its id, so getItem(2) returns the second record itself.
        assertSame(second, cache.getItem(2));
        assertEquals(2, cache.readCache().size());
    }
}
