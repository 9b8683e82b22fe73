/*
 * Tests GenericServiceLocator against JNDI names bound in the test itself. The first tests cover
 * data sources found by the names a subclass supplies, and the ServiceException raised for a name
 * not bound. The last test checks the different names under which WebLogic and JBoss local and
 * remote EJBs are looked up. Separate InitialContext instances must see each other's bindings for
 * these tests to pass.
 */
package com.allelor.service;

import static com.allelor.service.GenericServiceLocator.ApplicationServersEnum.Weblogic10;
import static com.allelor.service.GenericServiceLocator.ApplicationServersEnum.jboss404GA;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allelor.da.DatabaseManager;
import com.allelor.da.DatabaseWrapper;
import com.allelor.eb.GenericEntityBeanRemote;
import com.allelor.example.Example;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

public class GenericServiceLocatorTest {

    /**
     * Supplies the data and metadata source names and builds DatabaseWrapper objects for them with
     * DatabaseManager.getDB.
     */
    static class Locator extends GenericServiceLocator {
        final String dataSourceName;

        Locator(String dataSourceName) {
            this.dataSourceName = dataSourceName;
        }

        protected String getDataSourceName() {
            return dataSourceName;
        }

        protected String getMDSourceName() {
            return "jdbc/locatorMeta";
        }

        public DatabaseWrapper getDatabase() {
            return DatabaseManager.getDB("sqlserver", getDataSourceName());
        }

        public DatabaseWrapper getMetaDatabase() {
            return DatabaseManager.getDB("sqlserver", getMDSourceName());
        }
    }

    @Test
    public void findsTheDataSourcesBoundUnderItsNames() throws Exception {
        // Two distinct data sources with the same connection string, so assertSame can tell which
        // name each lookup used.
        DataSource data = new MariaDbDataSource(Example.connectionString());
        DataSource meta = new MariaDbDataSource(Example.connectionString());
        new InitialContext().bind("jdbc/locator", data);
        new InitialContext().bind("jdbc/locatorMeta", meta);
        Locator locator = new Locator("jdbc/locator");
        assertSame(data, locator.getDataSource());
        assertSame(meta, locator.getMDSource());
        // try-with-resources closes the connection. isValid waits at most 5 seconds.
        try (Connection conn = locator.getDatabase().getConnection()) {
            assertTrue(conn.isValid(5));
        }
    }

    @Test
    public void refusesADataSourceNotBound() {
        // The key names the failure and the only parameter is the missing name.
        ServiceException e = assertThrows(ServiceException.class, () -> new Locator("jdbc/none").getDataSource());
        assertEquals(ServiceException.DATA_SOURCE_NOT_FOUND, e.getExceptionMessage().getMsgKey());
        assertArrayEquals(new Object[] { "jdbc/none" }, e.getExceptionMessage().getMsgParams());
        // getDatabase fails the same way, since it needs the data source name to be bound.
        assertThrows(ServiceException.class, () -> new Locator("jdbc/none").getDatabase());
    }

    @Test
    public void looksUpLocalAndRemoteEjbsByServer() throws Exception {
        InitialContext context = new InitialContext();
        // Four separate objects, so each lookup can be checked by identity.
        Object weblogicLocal = new Object(), jbossLocal = new Object(), weblogicRemote = new Object(), jbossRemote = new Object();
        // The four names cover WebLogic local with a java:comp/env prefix, JBoss local with a
        // /local suffix, WebLogic remote as name#interface, and JBoss remote with /remote.
        context.bind("java:comp/env/ejb/Person", weblogicLocal);
        context.bind("ejb/Person/local", jbossLocal);
        context.bind("ejb/Person#" + GenericEntityBeanRemote.class.getName(), weblogicRemote);
        context.bind("ejb/Person/remote", jbossRemote);
        Locator locator = new Locator("jdbc/locator");
        assertSame(weblogicLocal, locator.getLocalEJB(Weblogic10, "ejb/Person"));
        assertSame(jbossLocal, locator.getLocalEJB(jboss404GA, "ejb/Person"));
        assertSame(weblogicRemote, locator.getRemoteEJB(Weblogic10, "ejb/Person", GenericEntityBeanRemote.class));
        assertSame(jbossRemote, locator.getRemoteEJB(jboss404GA, "ejb/Person", GenericEntityBeanRemote.class));

        ServiceException e = assertThrows(ServiceException.class, () -> locator.getLocalEJB(Weblogic10, "ejb/None"));
        assertEquals(ServiceException.EJB_LOCAL_NOT_FOUND, e.getExceptionMessage().getMsgKey());
        // The message puts the server and the EJB name in parentheses after the key.
        assertEquals("EjbLocalNotFound(Weblogic10, ejb/None)", e.getMessage());
    }
}
