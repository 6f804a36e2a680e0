/*
 * Fills the four public static UI strings from the messages properties bundle when the class first
 * loads, matching each key to a field name.
 */
package com.ibm.ftt.common.tracing.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.ftt.common.tracing.ui.messages"; //$NON-NLS-1$

	public static String EDIT_BUTTON;

	public static String TRACER_NAME;

	public static String TRACING_LEVEL;

	public static String EDIT_TRACING_LEVEL;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
