/*
 * Pins the exact SQL text QueryBuilder produces for selects, row-number paging, intervals,
 * summaries, aggregates, and insert, update and delete statements. Every expectation is a full
 * string, so spacing, letter case and parentheses are part of the contract. Any change to
 * whitespace in the builder breaks these tests.
 */
package com.allelor.da;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allelor.common.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class QueryBuilderTest {

    /**
     * Builds a Query from its FROM, WHERE, GROUP BY and HAVING parts; null marks a part that is
     * absent.
     */
    private static Query query(String from, String where, String groupBy, String having) {
        Query query = new Query();
        query.setFromPart(from);
        query.setWherePart(where);
        query.setGroupByPart(groupBy);
        query.setHavingPart(having);
        return query;
    }

    /**
     * Copies into an ArrayList so that the builder receives a modifiable list, unlike the fixed
     * one List.of returns.
     */
    private static List<String> conditions(String... conditions) {
        return new ArrayList<String>(List.of(conditions));
    }

    @Test
    public void buildsSelectsWithPartsConditionsAndPages() {
        Query grouped = query("Person", "age > 1", "city", "count(*) > 1");
        // The WHERE part and each extra condition are wrapped in parentheses and joined with AND,
        // and the empty condition adds nothing. Note the mixed-case "ORDER By" the builder emits.
        assertEquals("SELECT city, count(*) FROM Person WHERE ((age > 1) AND (name = 'x')) GROUP BY city HAVING count(*) > 1 ORDER By city",
                QueryBuilder.buildQueryString(grouped, "city, count(*)", conditions("name = 'x'", ""), 0, 0, "city", null));
        Query person = query("Person", null, null, null);
        // Page 1 with size 10 gives the bound rownumber < 11 (1*10+1). The first page gets no
        // lower bound.
        assertEquals("SELECT * FROM ( SELECT *, ROW_NUMBER() OVER (ORDER BY id ) AS rownumber FROM Person ) final WHERE rownumber < 11",
                QueryBuilder.buildQueryString(person, conditions(), 1, 10, "id"));
        // Page 3 with size 10 gives rownumber < 31 and >= 21. In the ORDER BY array the null entry
        // is skipped and the rest are joined with ", ".
        assertEquals("SELECT * FROM ( SELECT *, ROW_NUMBER() OVER (ORDER BY name, id DESC ) AS rownumber FROM Person ) final WHERE rownumber < 31 AND rownumber >= 21",
                QueryBuilder.buildQueryString(person, conditions(), 3, 10, "id", new String[] { "name", null, "id DESC" }));
        // Without paging arguments no ROW_NUMBER wrapper is added. An order-by part set on the
        // query is appended as is.
        assertEquals("SELECT * FROM Person", QueryBuilder.buildQueryString(person, conditions()));
        person.setOrderByPart("name");
        assertEquals("SELECT * FROM Person ORDER By name", QueryBuilder.buildQueryString(person, conditions()));
    }

    @Test
    public void buildsIntervalsSummariesAndAggregates() {
        Query person = query("Person", null, null, null);
        // An interval is given by start and length: start 5 with length 10 gives rownumber < 15
        // and >= 5. The stray spaces in the expected string are part of the output.
        assertEquals("SELECT * FROM ( SELECT *, ROW_NUMBER() OVER (ORDER BY id ) AS rownumber FROM Person ) final WHERE  rownumber < 15 AND rownumber >= 5 ",
                QueryBuilder.buildIntervalQueryString(person, null, conditions(), 5, 10, "id", null));
        // Length 0 drops the outer filter and returns only the numbered inner select.
        assertEquals("SELECT *, ROW_NUMBER() OVER (ORDER BY id ) AS rownumber FROM Person",
                QueryBuilder.buildIntervalQueryString(person, null, conditions(), 1, 0, "id", null));
        // A summary with page 3 and size 10 sums the rows with rownumber < 21, that is, the rows
        // of the two pages before page 3.
        assertEquals("SELECT sum(  amount) FROM ( SELECT *, ROW_NUMBER() OVER (ORDER BY id ) AS rownumber FROM Person ORDER By id ) final WHERE rownumber < 21",
                QueryBuilder.buildSummaryQueryString(person, conditions(), 3, 10, "id", "amount"));

        // An aggregate over an ungrouped query is a plain SELECT with the function applied to the
        // column.
        assertEquals("SELECT SUM(amount) FROM Person WHERE (a = 1)",
                QueryBuilder.buildAggrQueryString(person, conditions("a = 1"), Query.Aggregation.SUM, "amount"));
        Query grouped = query("Person", "age > 1", "city", null);
        // COUNT over a grouped query wraps the grouped select in a subquery, so it counts groups
        // rather than rows.
        assertEquals("SELECT COUNT(city) FROM (SELECT city FROM Person WHERE age > 1 GROUP BY city) FINAL",
                QueryBuilder.buildAggrQueryString(grouped, conditions(), Query.Aggregation.COUNT, "city"));
        // MAX over the same grouped query is not wrapped; the GROUP BY stays in the outer select.
        assertEquals("SELECT MAX(city) FROM Person WHERE age > 1 GROUP BY city",
                QueryBuilder.buildAggrQueryString(grouped, conditions(), Query.Aggregation.MAX, "city"));
    }

    @Test
    public void buildsWritesAndNormalizesLetters() {
        // LinkedHashMap keeps insertion order, so the column order in the expected strings is
        // stable.
        Map<String, Object> columns = new LinkedHashMap<String, Object>();
        // The quoted value holds three letters that the builder rewrites to other code points, as
        // the expected strings show.
        columns.put("a", "'\u06cc\u06a9\ufef0'");
        columns.put("b", null);
        columns.put("c", 3);
        // A null column is left out of the INSERT entirely, while the UPDATE below writes it as
        // NULL.
        assertEquals("INSERT INTO T(a, c ) VALUES ( '\u064a\u0643\u064a', 3 )", QueryBuilder.buildInsertString("T", columns));
        assertEquals("UPDATE T SET a = '\u064a\u0643\u064a', b = NULL, c = 3   WHERE id = 1", QueryBuilder.buildUpdateString("T", columns, "id = 1"));
        assertEquals("DELETE FROM  T  WHERE id = 1", QueryBuilder.buildDeleteString("T", "id = 1"));
    }
}
