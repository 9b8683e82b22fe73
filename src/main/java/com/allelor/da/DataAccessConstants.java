/*
 * Message keys for data-access errors, each the prefix "dao." plus an operation name, so
 * DA_EXP_BATCH_DEL is "dao.batchDelete".
 */
package com.allelor.da;

public class DataAccessConstants {

	protected static final String EXP_PREFIX = "dao.";
	/**
	 * The only public key; the others are visible only to the package and subclasses.
	 */
	public static final String DA_EXP_FLD_MANDATORY = EXP_PREFIX + "fldMandatory";

	protected static final String DA_EXP_UPD = EXP_PREFIX + "update";
	protected static final String DA_EXP_INS = EXP_PREFIX + "insert";
	protected static final String DA_EXP_BATCH_UPD = EXP_PREFIX + "batchUpdate";
	protected static final String DA_EXP_DEL = EXP_PREFIX + "delete";
	protected static final String DA_EXP_BATCH_DEL = EXP_PREFIX + "batchDelete";
}
