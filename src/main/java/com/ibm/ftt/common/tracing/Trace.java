package com.ibm.ftt.common.tracing;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The tracers that are on, each with its tracing level as an int.
 */
public class Trace {

	// The index of each level name is its int level.
	private static final List<String> LEVELS = Arrays.asList("NONE", "FINE", "FINER", "FINEST"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	// A tracer that is not in the map is not traced.
	public static Map<String, Integer> tracerMap = new Hashtable<String, Integer>();

	/**
	 * Returns 0 to 3 for NONE, FINE, FINER and FINEST, and 0 for any other name.
	 */
	public static int getTraceLevelInt(String level) {
		// Unknown names, lowercase ones such as "fine" included, give -1 from indexOf and so level
		// 0.
		return Math.max(LEVELS.indexOf(level), 0);
	}
}
