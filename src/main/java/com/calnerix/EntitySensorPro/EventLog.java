/*
 * Serializable list of LogEntry records kept in insertion order; LogWriter appends to it and reads
 * it back when saving.
 */
package com.calnerix.EntitySensorPro;

import java.io.Serializable;
import java.util.ArrayList;

public final class EventLog implements Serializable {
	private ArrayList<LogEntry> entries;
	
	public final void add(LogEntry e) {
		entries.add(e);
	}
	
	EventLog()
	{
		entries = new ArrayList<LogEntry>();
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers change the log.
	 */
	public final ArrayList<LogEntry> getEntries() {
		return entries;
	}
}
