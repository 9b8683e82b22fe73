/*
 * Checks that MyXStream writes a GenericData to XML and reads back a record with equal attributes
 * and properties. It also checks that null becomes an empty string and that blank XML becomes
 * null.
 */
package com.allelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.allelor.dm.GenericData;

import org.junit.jupiter.api.Test;

public class MyXStreamTest {

    @Test
    public void roundTripsRecordsAndHandlesNullAndBlank() {
        GenericData data = new GenericData();
        data.setId(7);
        data.setAttr("name", "Sara");
        data.setProp("note", "kept");
        MyXStream xStream = new MyXStream();
        GenericData copy = (GenericData) xStream.fromXML(xStream.toXML(data));
        assertEquals(data.getAttr(), copy.getAttr());
        assertEquals("kept", copy.getProp("note"));

        assertEquals("", xStream.toXML(null));
        assertNull(xStream.fromXML("  "));
    }
}
