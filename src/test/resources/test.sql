-- Loaded after example/sample.sql before each database test: sample rows, and the metadata that
-- the tests need beyond the example's.
INSERT INTO City VALUES (1, 'Tehran'), (2, 'Shiraz'), (3, 'Tabriz');
INSERT INTO Person VALUES (1, 'Sara', 1, '1990-03-21', NULL), (2, 'Reza', 1, NULL, NULL),
    (3, 'Ali', 2, NULL, NULL), (4, 'Mina', 2, NULL, NULL), (5, 'Omid', 1, NULL, 1);
INSERT INTO Employee VALUES (4, 4, 1200.50);
DELETE FROM SerialCounter;
INSERT INTO IdCounter VALUES ('City', 3), ('Person', 5), ('Employee', 4);

INSERT INTO Query (name, entityQueryName, queryTypeName, fromPart, wherePart, groupByPart) VALUES
    ('all', 'PersonQ', 'QT_Table', 'Person', NULL, NULL),
    ('inCity', 'PersonQ', 'QT_Procedure', 'CALL P_Persons_In_City(?, ?)', NULL, NULL),
    ('fixedCity', 'PersonQ', 'QT_Query', 'Person', 'city_ref = @cityId', NULL),
    ('perCity', 'PersonQ', 'QT_Query', 'Person', NULL, 'city_ref');
INSERT INTO QueryParam (entityQueryName, queryName, name, dataTypeName, sqlCriteria, isFixed) VALUES
    ('PersonQ', 'fixedCity', 'cityId', 'DT_Integer', NULL, 1),
    ('PersonQ', 'noSuchQuery', 'cityId', 'DT_Integer', NULL, 0);
CREATE OR REPLACE PROCEDURE P_Persons_In_City(IN p_city INT, IN p_name VARCHAR(100))
    SELECT * FROM Person WHERE city_ref = p_city AND person_name LIKE p_name;

-- A query of City that names the name that Employee inherits from Person.
INSERT INTO EntityQuery (name, entityName) VALUES ('CityStaff', 'City');
INSERT INTO QueryAttribute (entityQueryName, attributeName, attributeEntityName, queryAttributeTypeName,
    attributeTypeName, property) VALUES ('CityStaff', 'name', 'Employee', 'EntityAttribute', 'Primitive', 'staff');

INSERT INTO Relationship (srcEntityName, srcAttributeName, srcPropertyName, srcCardinality,
    dstEntityName, dstAttributeName, dstPropertyName, dstCardinality) VALUES
    ('City', 'id', 'visitors', '*', 'Person', 'cityId', 'visited', '*');

-- Both queries log the same action, each with its own attribute.
INSERT INTO LogEntity (entityQueryName, action) VALUES ('CityStaff', 'C'), ('PersonCity', 'C');
INSERT INTO LogEntityAttribute (entityQueryName, action, attributeName, propertyName) VALUES
    ('CityStaff', 'C', 'name', 'staff'), ('PersonCity', 'C', 'name', 'city');

-- A query of Person that selects each person's name and its city's name.
INSERT INTO EntityQuery (name, entityName) VALUES ('PersonCity', 'Person');
INSERT INTO QueryAttribute (entityQueryName, attributeName, attributeEntityName, queryAttributeTypeName,
    attributeTypeName, property) VALUES ('PersonCity', 'name', 'Person', 'EntityAttribute', 'Primitive', NULL),
    ('PersonCity', 'name', 'City', 'EntityAttribute', 'Primitive', 'city');
INSERT INTO Query (name, entityQueryName, queryTypeName, fromPart) VALUES
    ('withCity', 'PersonCity', 'QT_Query', 'Person INNER JOIN City ON city_ref = city_id');
