/*
 * Runs the library end to end against a live database. It binds a data source under a JNDI name,
 * recreates the sample tables and metadata from example/sample.sql, loads the entities into
 * EntityManager, and then inserts, finds, updates and deletes records through generic DAOs. Ids
 * returned by one insert become the foreign keys of later records, so the steps must run in this
 * order. An embedded JMS broker is bound next to the database, so that a data logger can send one
 * update to a queue where a consumer, opened beforehand, reads it back.
 */
package com.allelor.example;

import com.allelor.da.DatabaseManager;
import com.allelor.da.DatabaseWrapper;
import com.allelor.da.GenericDAO;
import com.allelor.da.GenericDAODataLogger;
import com.allelor.da.MetadataLoader;
import com.allelor.dm.GenericData;
import com.allelor.eb.GenericEntityBean;
import com.allelor.em.EntityManager;
import com.allelor.em.Log;
import com.allelor.service.GenericServiceLocator;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The library's example: cities, persons and employees stored, found, updated (the update logged to
 * a JMS queue) and deleted through the metadata in example/sample.sql, on the MariaDB database that
 * db/start.sh prepares.
 */
public class Example {

    /** The connection string: the backend.db.url property or BACKEND_DB_URL, else this machine. */
    public static String connectionString() {
        // System.getProperty uses the environment value only as its default, so the backend.db.url
        // property wins when both are set. When both are null, the local URL below is used.
        String url = System.getProperty("backend.db.url", System.getenv("BACKEND_DB_URL"));
        // allowMultiQueries=true lets a single Statement.execute carry a whole SQL script, and
        // main and the tests run sample.sql that way.
        return url != null ? url
                : "jdbc:mariadb://localhost:3306/backend?user=backend&password=backend&allowMultiQueries=true";
    }

    /** The application's locator: it names the data sources and hands out their wrappers. */
    static class Locator extends GenericServiceLocator {
        protected String getDataSourceName() {
            return "jdbc/backend";
        }

        protected String getMDSourceName() {
            return "jdbc/backend";
        }

        public DatabaseWrapper getDatabase() {
            return DatabaseManager.getDB("sqlserver", getDataSourceName());
        }

        public DatabaseWrapper getMetaDatabase() {
            return DatabaseManager.getDB("sqlserver", getMDSourceName());
        }
    }

    /** An Employee is stored as a Person row and an Employee row that refers to it. */
    static class EmployeeBean extends GenericEntityBean<GenericData> {
        EmployeeBean(DatabaseWrapper db) {
            setDAO(dao(db, "Employee"));
        }

        public String getEntityName() {
            return "Employee";
        }

        public Integer hire(GenericData employee) {
            return insertData(employee, null);
        }
    }

    /**
     * Shared by the example and the tests through SampleDatabase.dao. The wrapper is set first and
     * then the entity by name. Each call builds a new DAO, so a setting made on one DAO, such as
     * setUseCaches, does not reach another.
     */
    public static GenericDAO<GenericData> dao(DatabaseWrapper db, String entityName) {
        GenericDAO<GenericData> dao = new GenericDAO<GenericData>(GenericData.class);
        dao.setDB(db);
        dao.setEntity(entityName);
        return dao;
    }

    /**
     * Reads the arguments as name, value pairs, so record("name", "Tehran", "cityId", 1) sets two
     * attributes. An odd count fails with ArrayIndexOutOfBoundsException on the last name. A name
     * that is not a String fails the cast with ClassCastException.
     */
    public static GenericData record(Object... namesAndValues) {
        GenericData data = new GenericData();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            data.setAttr((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return data;
    }

    public static void main(String[] args) throws Exception {
        // The server's part: a MariaDB data source bound under its JNDI name.
        new InitialContext().bind("jdbc/backend", new MariaDbDataSource(connectionString()));
        Locator locator = new Locator();
        DatabaseWrapper db = locator.getDatabase();
        try (Connection conn = db.getConnection(); Statement statement = conn.createStatement()) {
            statement.execute(new String(Files.readAllBytes(Paths.get("example/sample.sql")), "UTF-8"));
        }
        // Comes after the script, which fills the tables the loader reads, and before the DAOs
        // below name their entities.
        EntityManager.getInstance().setEntities(new MetadataLoader(locator.getMetaDatabase()).loadEntities());

        GenericDAO<GenericData> cities = dao(db, "City");
        GenericDAO<GenericData> persons = dao(db, "Person");
        // Each insert returns the new row's id. The city ids become the cityId of the persons, so
        // the cities are inserted first.
        Integer tehran = cities.insertData(record("name", "Tehran"), null);
        Integer shiraz = cities.insertData(record("name", "Shiraz"), null);
        persons.insertData(record("name", "Sara", "cityId", tehran), null);
        Integer reza = persons.insertData(record("name", "Reza", "cityId", tehran), null);
        Integer ali = persons.insertData(record("name", "Ali", "cityId", shiraz), null);
        EmployeeBean employees = new EmployeeBean(db);
        Integer mina = employees.hire(record("name", "Mina", "cityId", shiraz, "salary", new BigDecimal("1200.50")));

        // The third argument filters on the deleted mark. Null returns only unmarked rows, true
        // only marked ones, and false all of them; the last two lines of main show the difference.
        System.out.println("City " + tehran + ": " + cities.findByPrimarykey(tehran, null));
        System.out.println("Persons in Tehran: " + persons.findByKey("cityId", tehran, null));
        System.out.println("Employee " + mina + ": " + employees.findByPrimarykey(mina));
        System.out.println("Query byCity, Shiraz: " + persons.findByQuery("PersonQ", "byCity",
                Collections.<String, Object>singletonMap("cityId", shiraz), 0, 0, null, null, null));

        // The JMS server's part: an embedded broker, with the queue of the data change log.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://example?broker.persistent=false&broker.useJmx=false");
        new InitialContext().bind("jms/logFactory", factory);
        new InitialContext().bind("jms/dataLog", new ActiveMQQueue("dataLog"));
        javax.jms.Connection jms = factory.createConnection();
        jms.start();
        MessageConsumer changes = jms.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQQueue("dataLog"));
        GenericDAODataLogger<GenericData> logger = new GenericDAODataLogger<GenericData>("jms/dataLog", "jms/logFactory", "example");
        logger.setEntity(persons.getEntity());
        // The logger sends only enabled actions: GenericDAODataLoggerTest logs an insert before
        // enabling C and nothing arrives. U is therefore enabled before logUpdate.
        logger.enableAction(Log.Actions.U);

        GenericData person = persons.findByPrimarykey(ali, null);
        person.setAttr("name", "Ali Karimi");
        // updateData writes the row and logUpdate only sends the message. A change is logged only
        // where both calls are made.
        persons.updateData(person, null);
        logger.logUpdate(person, null);
        System.out.println("Updated: " + persons.findByPrimarykey(ali, null));
        // receive waits at most 5000 ms and returns null if nothing arrives. The cast of null
        // passes, and getText then throws NullPointerException.
        System.out.println("Logged: " + ((TextMessage) changes.receive(5000)).getText());
        jms.close();

        persons.deleteData(reza, null);
        System.out.println("After deleting Reza, persons in Tehran: " + persons.findByKey("cityId", tehran, null));
        System.out.println("Marked deleted: " + persons.findByKey("cityId", tehran, true));
    }
}
