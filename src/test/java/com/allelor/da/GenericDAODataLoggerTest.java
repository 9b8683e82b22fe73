/*
 * Checks GenericDAODataLogger against an embedded ActiveMQ broker. Only enabled actions are sent,
 * and each record gives one text message naming the action, the entity and its attributes. A
 * factory name with nothing bound under it fails when a message is sent.
 */
package com.allelor.da;

import static com.allelor.example.Example.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allelor.SampleDatabase;
import com.allelor.dm.GenericData;
import com.allelor.em.EntityManager;
import com.allelor.em.Log;
import com.allelor.ex.MySystemException;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.Test;

public class GenericDAODataLoggerTest extends SampleDatabase {

    /**
     * Every logger sends to the queue bound as jms/dataLog. The entity metadata comes from what
     * SampleDatabase loads before each test.
     */
    private static GenericDAODataLogger<GenericData> logger(String entityName, String factoryName) {
        GenericDAODataLogger<GenericData> logger = new GenericDAODataLogger<GenericData>("jms/dataLog", factoryName, "test");
        logger.setEntity(EntityManager.getInstance().getEntity(entityName));
        return logger;
    }

    @Test
    public void sendsOneMessagePerRecordWithItsOwnAttributes() throws Exception {
        // The embedded broker lives while a connection to it is open.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://dataLog?broker.persistent=false&broker.useJmx=false");
        new InitialContext().bind("jms/logFactory", factory);
        new InitialContext().bind("jms/dataLog", new ActiveMQQueue("dataLog"));
        Connection connection = factory.createConnection();
        try {
            connection.start();
            MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQQueue("dataLog"));
            GenericDAODataLogger<GenericData> cities = logger("City", "jms/logFactory");
            GenericDAODataLogger<GenericData> persons = logger("Person", "jms/logFactory");
            // C is not yet enabled, so this call returns true but sends nothing. The final receive
            // shows that no third message arrives.
            assertTrue(cities.logInsert(record("name", "Yazd"), null));

            cities.enableAction(Log.Actions.C);
            persons.enableAction(Log.Actions.C);
            assertTrue(cities.logInsert(record("id", 1, "name", "Tehran"), null));
            assertTrue(persons.logInsert(record("id", 1, "name", "Sara", "cityId", 1), null));
            // The message carries the record's other attributes but not the id set in the record.
            assertEquals("C ENTITY City(name=Tehran)", ((TextMessage) consumer.receive(5000)).getText());
            assertEquals("C ENTITY Person(name=Sara,cityId=1)", ((TextMessage) consumer.receive(5000)).getText());
            // A short wait is enough to show that the queue is empty after the two expected
            // messages.
            assertNull(consumer.receive(200));
        } finally {
            connection.close();
        }
    }

    @Test
    public void reportsAFactoryNotBound() {
        GenericDAODataLogger<GenericData> cities = logger("City", "jms/noFactory");
        // U is enabled so that the update is one the logger sends. The lookup of the unbound
        // factory then fails with MySystemException.
        cities.enableAction(Log.Actions.U);
        assertThrows(MySystemException.class, () -> cities.logUpdate(record("name", "Yazd"), null));
    }
}
