/*
 * Checks how application and system exceptions build their message text and gather message
 * entries, and how ServiceException stores its key and parameters.
 */
package com.allelor.ex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allelor.service.ServiceException;

import org.junit.jupiter.api.Test;

public class ExceptionsTest {

    @Test
    public void applicationExceptionsJoinKeyAndParametersAndGatherMessages() {
        MyApplicationException e = new MyApplicationException("K", new Object[] { "a", null }, null);
        // The message is the key followed by the parameters in parentheses, joined with ", ", with
        // null written as "null".
        assertEquals("K(a, null)", e.getMessage());
        e.addMessage("L", new Object[] { 1 });
        MyApplicationException all = new MyApplicationException("first");
        all.addMessages(e);
        // The three entries are "first", then e's two messages "K" and "L", in that order.
        assertEquals(3, all.getExceptionMessages().size());
        assertEquals("first", all.getExceptionMessages().get(0).getMessageText());
        assertEquals("K", all.getExceptionMessages().get(1).getMsgKey());
        assertArrayEquals(new Object[] { 1 }, all.getExceptionMessages().get(2).getMsgParams());
    }

    @Test
    public void systemExceptionsJoinKeyAndParametersOnce() {
        assertEquals("K(a)", new MySystemException("K", new Object[] { "a" }, null).getMessage());
        // Null parameters still give empty parentheses.
        assertEquals("K()", new MySystemException("K", null, null).getMessage());
        ServiceException e = new ServiceException(ServiceException.HOST_NOT_FOUND, new String[] { "t3://localhost:7001" }, null);
        // The HOST_NOT_FOUND constant holds the key "HostNotFound", and the URL is kept as the
        // only parameter.
        assertEquals("HostNotFound", e.getExceptionMessage().getMsgKey());
        assertArrayEquals(new Object[] { "t3://localhost:7001" }, e.getExceptionMessage().getMsgParams());
    }
}
