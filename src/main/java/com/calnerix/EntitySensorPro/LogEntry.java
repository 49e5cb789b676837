/*
 * Serializable record with public, mutable fields. The constructor fills type, the four values and
 * gpos, but leaves elapsed at its default of 0 until it is assigned elsewhere.
 */
package com.calnerix.EntitySensorPro;

import java.io.Serializable;

/**
 * One logged event: its type, the time since the log started and four values.
 */
public final class LogEntry implements Serializable {
	public char type;
	public long elapsed;
	public float firstValue;
	public float secondValue;
	public float thirdValue;
	public float fourthValue;
	public String gpos;

	public LogEntry(char type, float first, float second, float third, float fourth, String gpos) {
		this.type = type;
		this.firstValue = first;
		this.secondValue = second;
		this.thirdValue = third;
		this.fourthValue = fourth;
		this.gpos = gpos;
	}
}
