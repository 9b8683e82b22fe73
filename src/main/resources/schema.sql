-- The tables that MetadataLoader reads, and the id and serial procedures that the library calls.
-- Written for MariaDB, which stands in for SQL Server; run it again and it keeps what is stored.

CREATE TABLE IF NOT EXISTS Entity (
    name VARCHAR(100) NOT NULL,
    title VARCHAR(200),
    tableName VARCHAR(100),
    className VARCHAR(200),
    cacheTypeName VARCHAR(20) NOT NULL,
    cacheTime INT,
    baseEntityName VARCHAR(100),
    baseRefAttributeName VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS Attribute (
    entityName VARCHAR(100) NOT NULL,
    name VARCHAR(100) NOT NULL,
    title VARCHAR(200),
    dataColumn VARCHAR(100) NOT NULL,
    dataTypeName VARCHAR(20) NOT NULL,
    isPrimary BOOLEAN NOT NULL DEFAULT 0,
    isMandatory BOOLEAN NOT NULL DEFAULT 0,
    isAutoInsert BOOLEAN NOT NULL DEFAULT 0,
    isNoUpdate BOOLEAN NOT NULL DEFAULT 0,
    isDeleted BOOLEAN NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS EntityQuery (
    name VARCHAR(100) NOT NULL,
    entityName VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS QueryAttribute (
    entityQueryName VARCHAR(100) NOT NULL,
    attributeName VARCHAR(100) NOT NULL,
    attributeEntityName VARCHAR(100),
    queryAttributeTypeName VARCHAR(20) NOT NULL,
    attributeTypeName VARCHAR(20) NOT NULL,
    aliasName VARCHAR(100),
    property VARCHAR(200),
    title VARCHAR(200),
    dataColumn VARCHAR(1000),
    dataTypeName VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS Query (
    name VARCHAR(100) NOT NULL,
    entityQueryName VARCHAR(100) NOT NULL,
    queryTypeName VARCHAR(20) NOT NULL,
    fromPart TEXT,
    wherePart TEXT,
    groupByPart TEXT,
    havingPart TEXT,
    orderByPart TEXT
);

CREATE TABLE IF NOT EXISTS QueryParam (
    entityQueryName VARCHAR(100) NOT NULL,
    queryName VARCHAR(100),
    name VARCHAR(100) NOT NULL,
    title VARCHAR(200),
    dataTypeName VARCHAR(20) NOT NULL,
    defValue VARCHAR(200),
    sqlCriteria TEXT,
    isFixed BOOLEAN NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS LogEntity (
    entityName VARCHAR(100),
    entityQueryName VARCHAR(100),
    action VARCHAR(20) NOT NULL,
    logLevelName VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS LogEntityAttribute (
    entityName VARCHAR(100),
    entityQueryName VARCHAR(100),
    action VARCHAR(20) NOT NULL,
    attributeName VARCHAR(100) NOT NULL,
    propertyName VARCHAR(200),
    loggingFormat VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS Relationship (
    srcEntityName VARCHAR(100) NOT NULL,
    srcAttributeName VARCHAR(100) NOT NULL,
    srcPropertyName VARCHAR(100),
    srcCardinality VARCHAR(10) NOT NULL,
    dstEntityName VARCHAR(100) NOT NULL,
    dstAttributeName VARCHAR(100) NOT NULL,
    dstPropertyName VARCHAR(100),
    dstCardinality VARCHAR(10) NOT NULL
);

-- The last id given for each table, and the last serial given for each name.
CREATE TABLE IF NOT EXISTS IdCounter (
    tableName VARCHAR(100) NOT NULL PRIMARY KEY,
    lastId BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS SerialCounter (
    name VARCHAR(100) NOT NULL PRIMARY KEY,
    lastSerial BIGINT NOT NULL
);

DELIMITER //

CREATE OR REPLACE PROCEDURE P_Generate_ID(IN p_tableName VARCHAR(100), OUT p_id BIGINT)
BEGIN
    INSERT INTO IdCounter (tableName, lastId) VALUES (p_tableName, LAST_INSERT_ID(1))
        ON DUPLICATE KEY UPDATE lastId = LAST_INSERT_ID(lastId + 1);
    SET p_id = LAST_INSERT_ID();
END //

CREATE OR REPLACE PROCEDURE P_Generate_Serial(IN p_name VARCHAR(100), IN p_start VARCHAR(50), OUT p_serial VARCHAR(50))
BEGIN
    INSERT INTO SerialCounter (name, lastSerial) VALUES (p_name, LAST_INSERT_ID(CAST(p_start AS SIGNED)))
        ON DUPLICATE KEY UPDATE lastSerial = LAST_INSERT_ID(lastSerial + 1);
    SET p_serial = LAST_INSERT_ID();
END //

DELIMITER ;
