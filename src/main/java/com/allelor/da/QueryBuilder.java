/*
 * Builds SQL text from a Query's from, where, group-by and having parts plus extra condition
 * strings, and builds UPDATE, INSERT and DELETE statements from column maps. The select builders
 * share one flow. They pick the order expression, optionally add a ROW_NUMBER column, call
 * buildMainPart, then may wrap the result in an outer SELECT that filters on rownumber. Every
 * builder passes its final string through replaceCharacters. Values and conditions are
 * concatenated as given, so callers pass ready-made SQL fragments.
 */
package com.allelor.da;

import com.allelor.common.Query;

import java.util.List;
import java.util.Map;

public class QueryBuilder {

    /**
     * Unpaged select of all columns; page number 0 skips ROW_NUMBER and leaves a plain ORDER BY.
     */
    public static String buildQueryString(Query query, List<String> sqlConditions,

                                            String[] orders) {
        return buildQueryString(query, sqlConditions, 0, 0, "", orders);
    }

    public static String buildQueryString(Query query, List<String> sqlConditions) {
        return buildQueryString(query, sqlConditions, 0, 0, "", null);
    }

    /**
     * Blank or whitespace-only conditions become "" so callers can test for emptiness; others are
     * parenthesised so an OR inside them cannot bind to neighbouring conditions.
     */
    public static String encloseCondition(String cond) {
        return (cond == null || cond.trim().equals("")) ? "" : "(" + cond + ")";
    }

    /**
     * ("a=1", " ") gives "(a=1)", while ("a=1", "b=2 OR c=3") gives "(a=1) AND (b=2 OR c=3)".
     */
    public static String joinConditions(String cond1, String cond2) {
        cond1 = encloseCondition(cond1);
        cond2 = encloseCondition(cond2);

        if ("".equals(cond1))
            return cond2;
        if ("".equals(cond2))
            return cond1;

        return cond1 + " AND " + cond2;
    }

    public static String buildQueryString(Query query, List<String> sqlConditions, Integer pageNo,
                                            Integer pageSize, String Key) {
        return buildQueryString(query, sqlConditions, pageNo, pageSize, Key, null);

    }

    public static String buildQueryString(Query query, List<String> sqlConditions, Integer pageNo,
                                            Integer pageSize, String Key, String[] orders) {
        return buildQueryString(query, "*", sqlConditions, pageNo, pageSize, Key, orders);
    }

    public static String buildQueryString(Query query, String selPart, List<String> sqlConditions,
            Integer pageNo, Integer pageSize, String Key, String[] orders) {
        String orderBy = "";
        if (query.getOrderByPart() != null) {
            Key = query.getOrderByPart();
        }
        // Every non-null entry is prefixed with ", ", so the first two characters are cut
        // afterwards; {"a", null, "b DESC"} gives "a, b DESC".
        if (orders != null) {
            for (String order : orders) {
                if (order != null) {
                    orderBy += ", " + order;
                }
            }
            if (!"".equals(orderBy) && orderBy.charAt(0) == ',') {
                orderBy = orderBy.substring(2);
            }

        }

        if (Key == null) {
            Key = "";
        }
        // Precedence is explicit orders, then the query's own order part (which replaced Key
        // above), then Key; "" means no ordering.
        orderBy = !"".equals(orderBy) ? orderBy : Key;

        if (pageNo > 0) {
            // paging is done by wrapping the query and filtering on its row number
            selPart += ", ROW_NUMBER() OVER (ORDER BY " + orderBy + " ) " + "AS rownumber";
        }

        String q = buildMainPart(query, selPart, sqlConditions);

        // With paging the ordering lives in the ROW_NUMBER window, so ORDER BY is appended only to
        // unpaged queries with a non-empty order.
        q += pageNo > 0 || "".equals(orderBy) ? "" : (" ORDER By " + orderBy);

        // A positive pageNo with pageSize 0 still adds the rownumber column but returns every row
        // unwrapped.
        if (pageNo > 0 && pageSize > 0) {
            // Row numbers start at 1: pageNo 3, pageSize 10 gives start 21 and keeps rownumber <
            // 31 and >= 21. Page 1 needs no lower bound.
            Integer start = (pageNo - 1) * pageSize + 1;

            q = "SELECT * FROM ( " + q + " ) " + "final WHERE rownumber < "
                    + Integer.valueOf(start + pageSize).toString();

            if (pageNo > 1) {
                q += " AND rownumber >= " + start.toString();

            }
        }

        return replaceCharacters(q);
    }

    /**
     * Offset variant: start is a 1-based row number, not a page. Null selPart becomes *, a null or
     * negative pageSize becomes 0 (no upper bound), and a null start becomes 1. The rownumber
     * column is always added.
     */
    public static String buildIntervalQueryString(Query query, String selPart, List<String> sqlConditions,
            Integer start, Integer pageSize, String Key, String[] orders) {
        if (selPart == null)
            selPart = "*";
        String s = selPart;
        String orderBy = "";
        if (pageSize == null || pageSize < 0)
            pageSize = 0;
        if (start == null)
            start = 1;
        if (query.getOrderByPart() != null) {
            Key = query.getOrderByPart();
        }
        if (orders != null) {
            for (String order : orders) {
                if (order != null) {
                    orderBy += ", " + order;
                }
            }
            if (!"".equals(orderBy) && orderBy.charAt(0) == ',') {
                orderBy = orderBy.substring(2);
            }
        }

        if (Key == null) {
            Key = "";
        }
        orderBy = !"".equals(orderBy) ? orderBy : Key;

        s += ", ROW_NUMBER() OVER (ORDER BY " + orderBy + " ) " + "AS rownumber";

        String q = buildMainPart(query, s, sqlConditions);

        // Start 21 with pageSize 10 gives "WHERE rownumber < 31 AND rownumber >= 21". With start 1
        // only the upper bound is kept, and its trailing AND is trimmed below.
        if (pageSize > 0 || start > 1) {
            // wrap the query and filter on its row number

            String condition = "";
            q = "SELECT * FROM ( " + q + " ) " + "final";

            if (pageSize > 0)
                condition += " rownumber < " + (start + pageSize) + " AND";

            if (start > 1)
                condition += " rownumber >= " + start.toString() + " ";
            if (condition.endsWith("AND"))
                condition = condition.substring(0, condition.length() - 3);
            if (!condition.equals(""))
                q += " WHERE " + condition;

        }

        return replaceCharacters(q);
    }

    public static String buildSummaryQueryString(Query query, List<String> sqlConditions, Integer pageNo,
            Integer pageSize, String Key, String SummaryField) {
        return buildSummaryQueryString(query, sqlConditions, pageNo, pageSize, Key, SummaryField, null);

    }

    /**
     * Unlike the other select builders, Key is not replaced by "" when null.
     */
    public static String buildSummaryQueryString(Query query, List<String> sqlConditions, Integer pageNo,
            Integer pageSize, String Key, String SummaryField, String[] orders) {
        String s = "*";
        String orderBy = "";
        if (query.getOrderByPart() != null) {
            Key = query.getOrderByPart();
        }
        if (orders != null) {
            for (String order : orders) {
                if (order != null) {
                    orderBy += ", " + order;
                }
            }
            if (!"".equals(orderBy) && orderBy.charAt(0) == ',') {
                orderBy = orderBy.substring(2);
            }
        }
        orderBy = !"".equals(orderBy) ? orderBy : Key;

        if (pageNo > 0) {
            s += ", ROW_NUMBER() OVER (ORDER BY " + orderBy + " ) " + "AS rownumber";
        }

        String q = buildMainPart(query, s, sqlConditions);

        q += pageNo > 0 && !"".equals(orderBy) ? " ORDER By " + orderBy : "";

        // Sums SummaryField over the rows before the requested page: pageNo 3, pageSize 10 gives
        // start 21, so rows with rownumber below 21 (the first 20) are summed. Without paging the
        // plain select is returned.
        if (pageNo > 0 && pageSize > 0) {
            Integer start = (pageNo - 1) * pageSize + 1;
            q = "SELECT sum(  " + SummaryField + ") FROM ( " + q + " )" + " final WHERE rownumber < "
                    + start.toString();
        }
        return replaceCharacters(q);
    }

    /**
     * A COUNT over a grouped query would count inside each group. In that case the code selects
     * sqlExpression per group and counts those rows in an outer query. The group-by test searches
     * the whole built SQL, case-insensitively.
     */
    public static String buildAggrQueryString(Query query, List<String> sqlConditions, Query.Aggregation aggr,
            String sqlExpression) {
        String selPart = aggr.toString() + "(" + sqlExpression + ")";
        String val = buildMainPart(query, selPart, sqlConditions);
        boolean grouped = (val.toLowerCase().contains("group by")) && aggr.equals(Query.Aggregation.COUNT);
        if (grouped) { // count the groups by wrapping the grouped query

            val = buildMainPart(query, sqlExpression, sqlConditions);
            return replaceCharacters("SELECT " + selPart + " FROM (" + val + ") " + "FINAL");
        } else {
            return replaceCharacters(val);
        }

    }

    /**
     * Extra conditions are ANDed after the query's where part; null or empty where, group-by and
     * having parts are omitted. sqlConditions is iterated directly, so it must not be null.
     */
    private static String buildMainPart(Query query, String selPart, List<String> sqlConditions) {
        String cond = "";
        if (query.getWherePart() != null && !"".equals(query.getWherePart()))
            cond = query.getWherePart();
        for (String condition : sqlConditions) {
            cond = joinConditions(cond, condition);
        }
        return ("SELECT " + selPart + " FROM " + query.getFromPart()
                + ("".equals(cond) ? "" : (" WHERE " + cond)) + ((query.getGroupByPart() != null) && !""
                .equals(query.getGroupByPart()) ? (" GROUP BY " + query.getGroupByPart()) : "")
                + ((query.getHavingPart() != null) && !"".equals(query.getHavingPart()) ? (" HAVING " + query
                        .getHavingPart()) : ""));
    }

    /**
     * Each value's toString() is written unchanged, so values must already be SQL literals; a null
     * value becomes NULL. The final delete removes the trailing ", ", so an empty map would cut
     * the end of "SET " instead.
     */
    public static String buildUpdateString(String tableName, Map<String, Object> columns, String condition) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE " + tableName + " SET ");

        for (Map.Entry<String, Object> column : columns.entrySet()) {
            if (column.getValue() != null)
                sb.append(column.getKey() + " = " + column.getValue().toString() + ", ");
            else
                sb.append(column.getKey() + " = NULL, ");
        }

        sb.delete(sb.length() - 2, sb.length());
        sb.append("   WHERE " + condition);
        return replaceCharacters(sb.toString());
    }

    /**
     * Columns with null values are left out of both the column list and the VALUES list, which
     * stay aligned because each list uses the same entry order.
     */
    public static String buildInsertString(String tableName, Map<String, Object> columns) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        sb.append("INSERT INTO " + tableName + "(");

        sb2.append("VALUES ( ");

        for (Map.Entry<String, Object> column : columns.entrySet()) {
            if (column.getValue() != null) {
                sb.append(column.getKey() + ", ");
                sb2.append(column.getValue() + ", ");
            }
        }

        sb.delete(sb.length() - 2, sb.length());
        sb.append(" ) ");
        sb2.delete(sb2.length() - 2, sb2.length());
        sb2.append(" )");
        sb.append(sb2.toString());
        return replaceCharacters(sb.toString());
    }

    /**
     * The condition is appended after WHERE exactly as given.
     */
    public static String buildDeleteString(String tableName, String condition) {
        StringBuilder sb = new StringBuilder();

        sb.append("DELETE FROM  " + tableName);
        sb.append("  WHERE " + condition);
        return replaceCharacters(sb.toString());
    }

    // variant forms of yeh and keheh, mapped to Arabic yeh and kaf
    private static char[] badChars = { '\uFEF0', '\uFEEF', '\uFBFD', '\uFBFC', '\u0649', '\u06CC', '\u06A9', '\uFEF2',
            '\uFEF1', };

    /**
     * Each goodChars entry replaces the badChars entry at the same index, so both arrays must keep
     * the same length and order.
     */
    private static char[] goodChars = { '\u064A', '\u064A', '\u064A', '\u064A', '\u064A', '\u064A', '\u0643', '\u064A',
            '\u064A' };

    /**
     * Runs over the whole statement, so table names, columns and literal values are all rewritten.
     */
    private static String replaceCharacters(String str) {
        if (str == null)
            return null;
        for (int i = 0; i < badChars.length; i++) {
            str = str.replace(badChars[i], goodChars[i]);
        }
        return str;
    }

}
