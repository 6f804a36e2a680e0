/*
 * Private name and level strings, set only by the constructor, pairing one tracer with its level
 * for TracePlugin's vectors.
 */
package com.ibm.ftt.common.tracing;

/**
 * One tracer and its tracing level.
 */
public class TracerData {

	private String loggerName;

	private String loggerLevel;

	public TracerData(String loggerName, String loggerLevel) {
		this.loggerName = loggerName;
		this.loggerLevel = loggerLevel;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getLoggerLevel() {
		return loggerLevel;
	}
}
