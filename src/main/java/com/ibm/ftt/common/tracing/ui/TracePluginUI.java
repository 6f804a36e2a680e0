package com.ibm.ftt.common.tracing.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class TracePluginUI extends AbstractUIPlugin {
	
	public static final String COPY_RIGHT = "  Licensed Materials - Property of Examplesoft, 5724-T07, Copyright Examplesoft 2008, 2021 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft."; //$NON-NLS-1$
	
	public final static String PLUGIN_ID = "com.ibm.ftt.common.tracing"; //$NON-NLS-1$
	
	public static final String NONE = "NONE"; //$NON-NLS-1$
	
	public static final String FINE = "FINE"; //$NON-NLS-1$
	
	public static final String FINER = "FINER"; //$NON-NLS-1$
	
	public static final String FINEST = "FINEST"; //$NON-NLS-1$
	
	//The shared instance.
	private static TracePluginUI plugin;	

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Clearing the shared instance before the superclass stops means getDefault() returns null
		// for the rest of shutdown; callers must allow for that.
		plugin = null;
		super.stop(context);
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The shared instance is set before the superclass starts, so code run during startup can
		// already reach it through getDefault().
		plugin = this;
		super.start(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static TracePluginUI getDefault() {
		// Returns null before start and after stop.
		return plugin;
	}	

}
