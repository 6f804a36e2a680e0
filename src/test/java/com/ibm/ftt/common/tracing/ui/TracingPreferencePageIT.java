/*
 * Drives the tracing preference page inside a running workbench. The class seeds tracer
 * preferences before first use, and each test opens a fresh preference dialog on the page. Tests
 * act on its table, cell modifier or buttons, then check the table, the stored preferences,
 * TracePlugin's vectors and Trace.tracerMap. State carries across tests through the preferences
 * and static data, so loading must run before storeOnOk changes them, which the name order gives.
 */
package com.ibm.ftt.common.tracing.ui;

import static org.junit.Assert.*;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.common.tracing.TracePlugin;
import com.ibm.ftt.common.tracing.TracerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Plug-in tests, run in the workbench. They run in name order: only storeOnOk stores levels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TracingPreferencePageIT {

	private static final String PAGE_ID = "com.ibm.ftt.common.tracing.ui.TracingPreferencePage";

	private PreferenceDialog dialog;

	private TracingPreferencePage page;

	private Table table;

	@BeforeClass
	public static void seed() {
		// Tracers as a plugin_customization.ini declares them; TracePlugin reads them once.
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(TracePluginUI.PLUGIN_ID);
		// Default levels: beta, at NONE, must stay out of tracerMap, and Zeta's capital letter
		// puts it first in the expected table order.
		defaults.put("alpha", "FINER");
		defaults.put("beta", "NONE");
		defaults.put("Zeta", "FINE");
		// The instance value overrides alpha's FINER default, so alpha shows FINEST while its
		// default stays FINER, as loading and restoreDefaults check.
		InstanceScope.INSTANCE.getNode(TracePluginUI.PLUGIN_ID).put("alpha", "FINEST");
	}

	@Before
	public void open() {
		Shell shell = Display.getDefault().getActiveShell();
		// Limiting the shown IDs to this page makes it the selected page read below.
		dialog = PreferencesUtil.createPreferenceDialogOn(shell, PAGE_ID, new String[] { PAGE_ID }, null);
		// Without this, open would block in the dialog's event loop and the test could not go on.
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (TracingPreferencePage) dialog.getSelectedPage();
		table = page.tableViewer.getTable();
	}

	@After
	public void close() {
		// Closing without performOk drops unstored edits, so the next test's fresh page shows
		// stored levels again, as levelCell relies on after editDialog.
		dialog.close();
	}

	@Test
	public void activation() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(TracingPreferencePage.class);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertSame(bundle, TracePluginUI.getDefault().getBundle());
		// After stop, getDefault is expected to be null, and after start it must point at the same
		// bundle again.
		bundle.stop();
		assertNull(TracePluginUI.getDefault());
		bundle.start();
		assertSame(bundle, TracePluginUI.getDefault().getBundle());
	}

	@Test
	public void contextHelp() {
		IContext context = HelpSystem.getContext(UIContextIds.COMMON_TRACING_CONTEXTID);
		assertTrue(context.getText().startsWith("Set the tracing level"));
	}

	@Test
	public void editDialog() {
		// Selecting alpha enables the Edit button, which the table test shows is disabled while
		// nothing is selected.
		select(1);
		// What the dialog shows is read inside it and checked after it closes.
		List<Object> seen = new ArrayList<Object>();
		// The runnable is queued now and runs inside the edit dialog's event loop, where it picks
		// FINE at index 1 and presses OK so the blocking click below returns.
		Display.getDefault().asyncExec(() -> {
			Shell shell = find(Display.getDefault().getShells(), Messages.EDIT_TRACING_LEVEL);
			Text name = find(shell, Text.class, null);
			Combo level = find(shell, Combo.class, null);
			seen.addAll(Arrays.asList(name.getText(), name.getEditable(), (level.getStyle() & SWT.READ_ONLY) != 0));
			level.select(1);
			click(find(shell, Button.class, IDialogConstants.OK_LABEL));
		});
		click(find(page.getControl().getShell(), Button.class, Messages.EDIT_BUTTON));
		assertEquals(Arrays.asList("alpha", false, true), seen);
		assertEquals("FINE", table.getItem(1).getText(1));
	}

	@Test
	public void levelCell() {
		ICellModifier modifier = page.tableViewer.getCellModifier();
		Object alpha = page.tableViewer.getElementAt(1);
		assertFalse(modifier.canModify(alpha, "STRING"));
		assertTrue(modifier.canModify(alpha, "COMBO"));
		// 3 is the index of FINEST, alpha's stored level; the FINE chosen in editDialog was never
		// stored.
		assertEquals(3, modifier.getValue(alpha, "COMBO"));
		// modify takes the table item and a level index, so 2 gives FINER.
		modifier.modify(table.getItem(1), "COMBO", 2);
		assertEquals("FINER", table.getItem(1).getText(1));
	}

	@Test
	public void loading() {
		assertEquals("FINEST", levelOf(TracePlugin.tracingData, "alpha"));
		assertEquals("FINER", levelOf(TracePlugin.defaultTracingData, "alpha"));
		assertEquals("FINE", levelOf(TracePlugin.tracingData, "Zeta"));
		assertEquals(Integer.valueOf(3), Trace.tracerMap.get("alpha"));
		assertFalse(Trace.tracerMap.containsKey("beta"));
	}

	@Test
	public void restoreDefaults() {
		click(find(page.getControl().getShell(), Button.class, "Restore &Defaults"));
		assertEquals("FINER", table.getItem(1).getText(1));
		// Restoring defaults changes only the table; the stored instance value stays FINEST until
		// OK.
		assertEquals("FINEST", InstanceScope.INSTANCE.getNode(TracePluginUI.PLUGIN_ID).get("alpha", null));
	}

	@Test
	public void storeOnOk() throws Exception {
		// Zeta goes to NONE (0) and beta to FINER (2), while alpha stays FINEST.
		page.tableViewer.getCellModifier().modify(table.getItem(0), "COMBO", 0);
		page.tableViewer.getCellModifier().modify(table.getItem(2), "COMBO", 2);
		assertTrue(page.performOk());
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TracePluginUI.PLUGIN_ID);
		// Every tracer is stored, NONE included, while the map below holds only alpha and beta,
		// the two not at NONE.
		String[] names = { "Zeta", "alpha", "beta", TracePluginUI.PLUGIN_ID };
		String[] levels = { "NONE", "FINEST", "FINER", "NONE" };
		assertEquals(names.length, TracePlugin.tracingData.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(levels[i], prefs.get(names[i], null));
			assertEquals(levels[i], levelOf(TracePlugin.tracingData, names[i]));
		}
		assertEquals(2, Trace.tracerMap.size());
		assertEquals(Integer.valueOf(3), Trace.tracerMap.get("alpha"));
		assertEquals(Integer.valueOf(2), Trace.tracerMap.get("beta"));
	}

	@Test
	public void table() {
		String[] names = { "Zeta", "alpha", "beta", TracePluginUI.PLUGIN_ID };
		assertEquals(names.length, table.getItemCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], table.getItem(i).getText(0));
		}
		// Runs after storeOnOk, which kept alpha at FINEST.
		assertEquals("FINEST", table.getItem(1).getText(1));
		Button edit = find(page.getControl().getShell(), Button.class, Messages.EDIT_BUTTON);
		assertFalse(edit.isEnabled());
		select(0);
		assertTrue(edit.isEnabled());
	}

	@Test
	public void traceLevelInt() {
		// ALL is not a known level, so indexOf gives -1 and the max clamps it to 0.
		String[] levels = { "NONE", "FINE", "FINER", "FINEST", "ALL" };
		int[] ints = { 0, 1, 2, 3, 0 };
		for (int i = 0; i < levels.length; i++) {
			assertEquals(ints[i], Trace.getTraceLevelInt(levels[i]));
		}
	}

	private void select(int row) {
		table.setSelection(row);
		// setSelection fires no Selection event, so listeners such as the one that enables Edit
		// are called directly.
		table.notifyListeners(SWT.Selection, null);
	}

	private static void click(Button button) {
		// Runs the button's selection listeners without a real mouse event.
		button.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Linear search by exact name; null when no tracer matches.
	 */
	private static String levelOf(Iterable<TracerData> data, String name) {
		for (TracerData tracer : data) {
			if (tracer.getLoggerName().equals(name)) {
				return tracer.getLoggerLevel();
			}
		}
		return null;
	}

	/**
	 * First shell whose title equals the given one, or null.
	 */
	private static Shell find(Shell[] shells, String title) {
		for (Shell shell : shells) {
			if (title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Depth-first search returning the first control of the type; a non-null text is compared with
	 * Button labels, so it may only be used with Button as the type.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
