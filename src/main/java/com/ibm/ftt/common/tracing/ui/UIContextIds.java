/*
 * Holds help context ids; the tracing page id is the shared prefix plus a suffix.
 */
package com.ibm.ftt.common.tracing.ui;

public interface UIContextIds {
		public static final String CONTEXTID_PREFIX = "com.ibm.ftt.common.tracing.cshelp";  //$NON-NLS-1$
		
		public static final String COMMON_TRACING_CONTEXTID = CONTEXTID_PREFIX + ".trpf0002"; //$NON-NLS-1$
		
}
