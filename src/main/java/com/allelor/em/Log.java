/*
 * Describes one log rule: a level, a set of actions that trigger it and the attributes it records.
 * matches tests an action against the action set, which is created on first access, so a log with
 * no actions added matches nothing.
 */
package com.allelor.em;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Log {

    public enum Actions {
        C,
        R,
        U,
        D;
    }
    
    public enum LogLevel {
        SYNC,
        ASYNC;
    }
    
    private LogLevel _logLevel;

    /** Getter for logLevel
     *
     * @return
     */
    public LogLevel getLogLevel() {
        return _logLevel;
    }
    
    /** Setter for logLevel
     *
     * @param value
     */
    public void setLogLevel(LogLevel value) {
        this._logLevel = value;
    }
    
    private Set<Actions> _actions;

    /**
     * Tests set membership, so adding the same action twice has no further effect.
     */
    public boolean matches(Actions action) {
        return getActions().contains(action);
    }
    
    public Set<Actions> getActions() {
        if (_actions == null) {
            _actions = new HashSet<Actions>();
        }
        return _actions;
    }
    
    
    private List<LogAttribute> _logAttributes;

    public List<LogAttribute> getLogAttributes() {
        if (_logAttributes == null) {
            _logAttributes = new ArrayList<LogAttribute>();
        }
        return _logAttributes;
    }
}
