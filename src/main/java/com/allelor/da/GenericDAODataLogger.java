/*
 * Builds a text record of a create, update, delete or read of a GenericData item and sends it as a
 * JMS text message to a queue found by JNDI name. Every action starts disabled and is switched
 * with enableAction or disableAction. The public log methods pass to log, logQuery or logBatch,
 * which check that switch first. log reads the logs of the entity given to setEntity, so setEntity
 * must come before logging an enabled item action.
 */
package com.allelor.da;

import com.allelor.dm.GenericData;
import com.allelor.em.Attribute;
import com.allelor.em.Entity;
import com.allelor.em.Log;
import com.allelor.em.Log.Actions;
import com.allelor.em.LogAttribute;
import com.allelor.ex.MySystemException;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class GenericDAODataLogger<T extends GenericData> {

	private String queueName;
	private String factoryName;
	private String instanceName;

	private Entity entity;

	/**
	 * On/off flag per action, created on first use by getStatusMap; an action with no entry counts
	 * as disabled.
	 */
	private Map<Log.Actions, Boolean> statusMap;

	public GenericDAODataLogger(String queueName, String factoryName,
			String instanceName) {
		this.queueName = queueName;
		this.factoryName = factoryName;
		this.instanceName = instanceName;
	}

	protected Map<Log.Actions, Boolean> getStatusMap() {
		if (statusMap == null)
			statusMap = new HashMap<Log.Actions, Boolean>();
		return statusMap;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public void enableAction(Actions action) {
		getStatusMap().put(action, Boolean.TRUE);
	}

	public void disableAction(Actions action) {
		getStatusMap().put(action, Boolean.FALSE);
	}

	/**
	 * An action never switched reads as false and is then stored as FALSE, so enableAction(U)
	 * followed by isEnabledFor(D) gives false and adds a D entry.
	 */
	public boolean isEnabledFor(Actions action) {
		Boolean stat = getStatusMap().get(action);
		if (stat == null) {
			stat = Boolean.FALSE;
			getStatusMap().put(action, stat);
		}
		return stat;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	/**
	 * Returns true once each matching log's message has gone out, or at once when creates are
	 * disabled; a lookup or JMS failure comes out as MySystemException.
	 */
	public boolean logInsert(T data, Map<String, Object> params)
			throws MySystemException {
		return log(Actions.C, data, params, null, null, null);
	}

	public boolean logUpdate(T data, Map<String, Object> params)
			throws MySystemException {
		return log(Actions.U, data, params, null, null, null);
	}

	public boolean logDelete(T data, Map<String, Object> params)
			throws MySystemException {
		return log(Actions.D, data, params, null, null, null);
	}

	public boolean logRead(T data) throws MySystemException {
		return log(Actions.R, data, null, null, null, null);
	}

	public boolean logRead(String queryName, Map<String, Object> params,
			String condition, String[] orders) {
		return logQuery(queryName, params, condition, orders);
	}

	public boolean logBatchUpdate(Map<String, Object> valueSet,
			String condition, Map<String, Object> param) {
		return logBatch(Actions.U, valueSet, condition, param);
	}

	public boolean logBatchDelete(String condition, Map<String, Object> param) {
		return logBatch(Actions.D, null, condition, param);
	}

	/**
	 * Sends one message per entity log whose matches(action) is true, so two matching logs give
	 * two messages and none give nothing; it never returns false.
	 */
	protected boolean log(Actions action, T data, Map<String, Object> params,
			String condition, String[] orders, Map<String, Object> valueSet)
			throws MySystemException {
		if (!isEnabledFor(action))
			return true;

		for (Log log : getEntity().getLogs()) {
			if (!log.matches(action))
				continue;
			// The text is the action, " ENTITY ", the entity name and the logged attributes in the
			// log's order, e.g. Person(id=5,name=null) for id 5 and a null name.
			StringBuilder sb = new StringBuilder(action + " ENTITY ");
			sb.append(getEntity().getName());
			sb.append("(");
			for (LogAttribute logAttr : log.getLogAttributes()) {
				// Each log attribute's data item must be an Attribute or the cast fails; its value
				// is read from the item by attribute name.
				Attribute attr = (Attribute) logAttr.getDataItem();
				Object val = data.getAttr(attr.getName());
				sb.append(attr.getName());
				sb.append("=");
				sb.append(val);
				sb.append(",");
			}
			// Drops the trailing comma, so "a=1,b=2," becomes "a=1,b=2". With no log attributes
			// there is none, and the text ends in "()".
			if (sb.charAt(sb.length() - 1) == ',')
				sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			send(sb.toString());
		}

		return true;
	}

	/**
	 * Sends the text to the queue bound under queueName, through the connection factory bound
	 * under factoryName.
	 */
	private void send(String text) throws MySystemException {
		// Each call opens its own context, connection and non-transacted, auto-acknowledged
		// session; finally closes the connection even when sending fails.
		try {
			InitialContext context = new InitialContext();
			ConnectionFactory factory = (ConnectionFactory) context.lookup(factoryName);
			Destination queue = (Destination) context.lookup(queueName);
			Connection connection = factory.createConnection();
			try {
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				session.createProducer(queue).send(session.createTextMessage(text));
			} finally {
				connection.close();
			}
		} catch (NamingException | JMSException e) {
			throw new MySystemException("dao.log", new Object[] { queueName, factoryName }, e);
		}
	}

	/**
	 * Returns true when reads are disabled and false when enabled, sending nothing either way.
	 */
	protected boolean logQuery(String queryName, Map<String, Object> params,
			String condition, String[] orders) {
		if (!isEnabledFor(Actions.R))
			return true;

		return false;
	}

	/**
	 * Same rule as logQuery for the given action.
	 */
	protected boolean logBatch(Actions action, Map<String, Object> valueSet,
			String condition, Map<String, Object> param) {
		if (!isEnabledFor(action))
			return true;

		return false;
	}
}
