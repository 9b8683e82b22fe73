package com.allelor;

import com.allelor.da.DatabaseWrapper;
import com.allelor.da.GenericDAO;
import com.allelor.da.MetadataLoader;
import com.allelor.dm.DataCacheManager;
import com.allelor.dm.GenericData;
import com.allelor.em.EntityManager;
import com.allelor.example.Example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the database tests: before each test, the example's sample tables and metadata and the
 * tests' own rows (test.sql) are loaded anew into the MariaDB database that db/start.sh prepares,
 * and the metadata is read into EntityManager.
 */
public abstract class SampleDatabase {

    protected DatabaseWrapper db = wrapper(Example.connectionString());

    protected static DatabaseWrapper wrapper(String connectionString) {
        DatabaseWrapper db = DatabaseWrapper.getInstance("sqlserver");
        db.setConnectionString(connectionString);
        return db;
    }

    @BeforeEach
    public void loadSampleDatabase() throws Exception {
        try (Connection conn = db.getConnection(); Statement statement = conn.createStatement()) {
            statement.execute(Files.readString(Paths.get("example/sample.sql")));
            statement.execute(Files.readString(Paths.get("src/test/resources/test.sql")));
        }
        EntityManager.getInstance().setEntities(new MetadataLoader(db).loadEntities());
        DataCacheManager.getCache("City").removeAll();
    }

    protected GenericDAO<GenericData> dao(String entityName) {
        return Example.dao(db, entityName);
    }
}
