/*
 * A single mutable static flag, true by default, shared process-wide.
 */
package com.allelor.da;

public class ShowSql {
    
    static public Boolean ShowSql = true;
}
