-- The example's sample tables and their metadata rows. The example loads this file on each run,
-- so every run starts from empty tables.
DROP TABLE IF EXISTS Employee, Person, City;
CREATE TABLE City (city_id INT PRIMARY KEY, city_name VARCHAR(100) NOT NULL);
CREATE TABLE Person (person_id INT PRIMARY KEY, person_name VARCHAR(100) NOT NULL, city_ref INT,
    birth_date DATE, deleted BOOLEAN, FOREIGN KEY (city_ref) REFERENCES City (city_id));
CREATE TABLE Employee (employee_id INT PRIMARY KEY, person_ref INT NOT NULL, salary DECIMAL(12, 2),
    FOREIGN KEY (person_ref) REFERENCES Person (person_id));
DELETE FROM IdCounter WHERE tableName IN ('City', 'Person', 'Employee');

DELETE FROM Entity;
DELETE FROM Attribute;
DELETE FROM EntityQuery;
DELETE FROM QueryAttribute;
DELETE FROM Query;
DELETE FROM QueryParam;
DELETE FROM LogEntity;
DELETE FROM LogEntityAttribute;
DELETE FROM Relationship;

-- A City is cached for good; an Employee is a Person with a row of its own.
INSERT INTO Entity (name, title, tableName, cacheTypeName, baseEntityName, baseRefAttributeName) VALUES
    ('City', 'City', 'City', 'Permanent', NULL, NULL),
    ('Person', 'Person', 'Person', 'None', NULL, NULL),
    ('Employee', 'Employee', 'Employee', 'None', 'Person', 'personRef');

INSERT INTO Attribute (entityName, name, title, dataColumn, dataTypeName, isPrimary, isMandatory, isDeleted) VALUES
    ('City', 'id', 'Id', 'city_id', 'DT_Integer', 1, 0, 0),
    ('City', 'name', 'Name', 'city_name', 'DT_String', 0, 1, 0),
    ('Person', 'id', 'Id', 'person_id', 'DT_Integer', 1, 0, 0),
    ('Person', 'name', 'Name', 'person_name', 'DT_String', 0, 1, 0),
    ('Person', 'cityId', 'City', 'city_ref', 'DT_Integer', 0, 0, 0),
    ('Person', 'birthDate', 'Birth date', 'birth_date', 'DT_Date', 0, 0, 0),
    ('Person', 'deleted', 'Deleted', 'deleted', 'DT_Boolean', 0, 0, 1),
    ('Employee', 'id', 'Id', 'employee_id', 'DT_Integer', 1, 0, 0),
    ('Employee', 'personRef', 'Person', 'person_ref', 'DT_Integer', 0, 1, 0),
    ('Employee', 'salary', 'Salary', 'salary', 'DT_Decimal', 0, 0, 0);

-- A City has many persons; a Person has one city.
INSERT INTO Relationship (srcEntityName, srcAttributeName, srcPropertyName, srcCardinality,
    dstEntityName, dstAttributeName, dstPropertyName, dstCardinality) VALUES
    ('City', 'id', 'persons', '1', 'Person', 'cityId', 'city', '*');

-- The named query: the persons of one city, by name.
INSERT INTO EntityQuery (name, entityName) VALUES ('PersonQ', 'Person');
INSERT INTO Query (name, entityQueryName, queryTypeName, fromPart, orderByPart) VALUES
    ('byCity', 'PersonQ', 'QT_Query', 'Person', 'person_name');
INSERT INTO QueryParam (entityQueryName, queryName, name, title, dataTypeName, sqlCriteria, isFixed) VALUES
    ('PersonQ', 'byCity', 'cityId', 'City', 'DT_Integer', 'city_ref = ?', 0);

-- Inserts and updates of cities and persons are logged, each with its own attributes.
INSERT INTO LogEntity (entityName, action, logLevelName) VALUES ('City', 'C+U', 'ASYNC'), ('Person', 'C+U', 'ASYNC');
INSERT INTO LogEntityAttribute (entityName, action, attributeName) VALUES
    ('City', 'C+U', 'name'), ('Person', 'C+U', 'name'), ('Person', 'C+U', 'cityId');
