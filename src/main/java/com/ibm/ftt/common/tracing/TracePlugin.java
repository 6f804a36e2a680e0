package com.ibm.ftt.common.tracing;

import java.util.Vector;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The tracers and their levels. The keys of the default preferences of this plug-in's node are
 * the tracers, and their values the default levels; a level stored in the instance preferences
 * takes precedence. Both are read once, the first time this class is used.
 */
public class TracePlugin {

	public static final String PLUGIN_ID = "com.ibm.ftt.common.tracing"; //$NON-NLS-1$

	// The current level of each tracer.
	public static Vector<TracerData> tracingData = new Vector<TracerData>();

	// The default level of each tracer.
	public static Vector<TracerData> defaultTracingData = new Vector<TracerData>();

	static {
		// Only default-scope keys are tracers; an instance key with no default is never read.
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(PLUGIN_ID);
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
		try {
			for (String name : defaults.keys()) {
				String defaultLevel = defaults.get(name, null);
				// A stored instance level wins over the default.
				String level = prefs.get(name, defaultLevel);
				// Both vectors get their entries in the same order.
				defaultTracingData.addElement(new TracerData(name, defaultLevel));
				tracingData.addElement(new TracerData(name, level));
				// NONE tracers are left out of the map, as the preference page does when it stores.
				if (!level.equalsIgnoreCase("NONE")) { //$NON-NLS-1$
					Trace.tracerMap.put(name, Trace.getTraceLevelInt(level));
				}
			}
		} catch (BackingStoreException e) {
			// A failure ends the loop; tracers read before it stay loaded.
			e.printStackTrace();
		}
	}
}
