/*
 * Shows each tracer name with its tracing level in a two-column table and lets the user change the
 * levels. Rows are built from TracePlugin.tracingData as LoggerTableElement objects, which become
 * the viewer input. A level changes either in place through the combo cell editor or through
 * EditDialog, which the Edit button opens only while a row is selected. On OK the rows are written
 * to the instance preference node and copied back into TracePlugin.tracingData and
 * Trace.tracerMap. Restore Defaults reloads the rows from TracePlugin.defaultTracingData and
 * stores nothing.
 */
package com.ibm.ftt.common.tracing.ui;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.common.tracing.TracePlugin;
import com.ibm.ftt.common.tracing.TracerData;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The page is its own SelectionListener for both the table and the Edit button, and widgetSelected
 * tells the two apart by the event source.
 */
public class TracingPreferencePage extends PreferencePage implements
		SelectionListener, IWorkbenchPreferencePage {

	public static final String COPY_RIGHT = "  Licensed Materials - Property of Examplesoft, 5724-T07, Copyright Examplesoft 2008, 2009 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft."; //$NON-NLS-1$

	/**
	 * Created disabled and turned on by enableButtons once a table row is selected.
	 */
	private Button _editBtn;

	// Tables
	public TableViewer tableViewer;
	// The list box elements that are contained in the list box
	private LoggerTableElement[] tableElements;

	/**
	 * Column property names that the cell modifier compares against: index 0 is the tracer name
	 * column and index 1 is the level column.
	 */
	private final String[] COLUMNS = new String[] { "STRING", "COMBO" }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * A level's position here is the index the combo editor uses, so FINER maps to 2.
	 */
	private final String[] VALUES = new String[] { TracePluginUI.NONE, TracePluginUI.FINE, TracePluginUI.FINER, TracePluginUI.FINEST };

	protected Control createContents(Composite parent) {
		GridLayout layout;

		// Create a composite to hold the page content in
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns hold the table on the left and the button panel on the right.
		layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(GridUtil.createFill());

		// create the table viewer:
		createLoggerTableViewer(composite);

		// Create some panels buttons
		Composite btnGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 15;

		btnGroup.setLayout(layout);
		btnGroup.setLayoutData(GridUtil.createVerticalFill());

		_editBtn = new Button(btnGroup, SWT.PUSH);
		_editBtn.setText(Messages.EDIT_BUTTON);
		_editBtn.setLayoutData(GridUtil.createHorizontalFill());
		_editBtn.setEnabled(false);
		_editBtn.addSelectionListener(this);

		// Add listener to table
		tableViewer.getTable().addSelectionListener(this);

		// Set help contexts
		setHelpContextIds();

		return parent;
	}

	private void createLoggerTableViewer(Composite parent) {

		// SINGLE limits the table to one selected row, which the edit path reads through
		// getSelectionIndex.
		tableViewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		GridData data = GridUtil.createFill();
		data.heightHint = 50;
		table.setLayoutData(data);

		// Layout
		TableLayout tableLayout = new TableLayout();

		// There is one editor per column property, in the same order as COLUMNS, so cellEditors[0]
		// pairs with STRING and cellEditors[1] with COMBO.
		CellEditor[] cellEditors = new CellEditor[COLUMNS.length];
		// Create columns:

		// Column #1:
		TableColumn stringColumn = new TableColumn(table, SWT.LEFT);
		stringColumn.setText(Messages.TRACER_NAME);
		// The weights 60 and 40 split the table width about 60:40 between name and level.
		tableLayout.addColumnData(new ColumnWeightData(60));
		cellEditors[0] = new TextCellEditor(table);

		// Column #2: Combo
		TableColumn comboColumn = new TableColumn(table, SWT.LEFT);
		comboColumn.setText(Messages.TRACING_LEVEL);
		tableLayout.addColumnData(new ColumnWeightData(40));
		// The combo editor shows VALUES and exchanges Integer indexes, not level strings, with the
		// cell modifier.
		cellEditors[1] = new ComboBoxCellEditor(table, VALUES);

		table.setLayout(tableLayout);

		// Providers
		tableViewer.setColumnProperties(COLUMNS);
		tableViewer.setContentProvider(new PreferenceContentProvider());
		tableViewer.setLabelProvider(new PreferenceLabelProvider());
		tableViewer.setCellModifier(new PreferenceCellModifier(tableViewer));
		tableViewer.setCellEditors(cellEditors);

		// Sorters
		tableViewer.setSorter(new ViewerSorter() {
			// Rows sort by tracer name with String.compareTo, so the order is case-sensitive and
			// row indexes follow this order rather than that of tracingData.
			public int compare(Viewer viewer, Object e1, Object e2) {
				return ((LoggerTableElement) e1).getText().compareTo(((LoggerTableElement) e2).getText());

			}
		});

		// Fill the table data
		loadDataIntoTable(TracePlugin.tracingData);
	}

	/**
	 * Copies each TracerData name and level into a new LoggerTableElement, so edits stay on the
	 * page until performOk stores them. An empty vector gives an empty table.
	 */
	private void loadDataIntoTable(Vector<TracerData> loggingData) {
		Iterator<TracerData> iterator = loggingData.iterator();
		Vector<LoggerTableElement> loggerVector = new Vector<LoggerTableElement>();
		while (iterator.hasNext()) {
			TracerData loggerEntry = iterator.next();
			LoggerTableElement element = new LoggerTableElement(loggerEntry
					.getLoggerName(), loggerEntry.getLoggerLevel());
			loggerVector.add(element);
		}
		tableElements = loggerVector.toArray(new LoggerTableElement[loggerVector.size()]);
		// A new array as input replaces every row, and the content provider returns it unchanged.
		tableViewer.setInput(tableElements);

	}

	@Override
	public void init(IWorkbench workbench) {
	}

	// Set help ids
	private void setHelpContextIds() {
		// Binds the page control to the tracing help context id so that help requests on the page
		// resolve to that topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
				UIContextIds.COMMON_TRACING_CONTEXTID);
	}

	/**
	 * Holds a row's display text and current value, the value given at construction, a default
	 * value and a flag that the edit dialog sets.
	 */
	private class BasicTableElement {

		private String text;
		private String value;		
		private String originalValue;
		private String defaultValue;
		private boolean useDefaultValue;
		private boolean isUserModified = false;

		// Constructor
		public BasicTableElement(String text, String value,
				String defaultValue, boolean useDefaultValue) {
			setText(text);
			setValue(value);
			// The original copy comes from the same constructor argument, and setValue never
			// touches it.
			setOriginalValue(value);
			setDefaultValue(defaultValue);
			setUseDefaultValue(useDefaultValue);
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}
		
		public boolean isUserModified() {
			return isUserModified;
		}
		
		public void setUserModified(boolean isUserModified) {
			this.isUserModified = isUserModified;
		}		

		public String getOriginalValue() {
			return originalValue;
		}

		public void setOriginalValue(String originalValue) {
			this.originalValue = originalValue;
		}		
		
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public boolean isUseDefaultValue() {
			return useDefaultValue;
		}

		public void setUseDefaultValue(boolean useDefaultValue) {
			this.useDefaultValue = useDefaultValue;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			// Builds the string through the getters, so in a subclass it reports whatever the
			// overriding getters return.
			return "<text=\"" + getText() + "\" value=\"" + getValue() + "\" originalValue=\"" + getOriginalValue() + "\" defaultValue=\"" + getDefaultValue() + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A dialog that shows one tracer name read-only together with a read-only combo of VALUES.
	 * After OK the caller reads the chosen level through getLoggerLevel.
	 */
	private class EditDialog extends Dialog {

		private String _loggerName;
		private String _loggerLevel;
		private Text _loggerNameText;
		private Combo _loggerLevelCombo;
		private String _title;

		/**
		 * Create the dialog.
		 * 
		 * @param shell
		 */
		public EditDialog(Shell shell, String title, String loggerName, String loggingLevel) {
			super(shell);			
			// A null name leaves _loggerName null, so createDialogArea leaves the name field
			// empty.
			if (loggerName != null)
				setLoggerName(loggerName);
			setLoggerLevel(loggingLevel);
			_title = title;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(_title);
		}

		/**
		 * Set the tracer name
		 * 
		 * @param loggerName
		 */
		public void setLoggerName(String loggerName) {
			_loggerName = loggerName;
		}

		/**
		 * Get the tracer name
		 * 
		 */
		public String getLoggerName() {
			return _loggerName;
		}

		/**
		 * Set the tracing level
		 * 
		 * @param loggerLevel
		 */
		public void setLoggerLevel(String loggerLevel) {
			_loggerLevel = loggerLevel;
		}

		/**
		 * Get the tracing level
		 * 
		 */
		public String getLoggerLevel() {
			return _loggerLevel;
		}

		/**
		 * Create contents of the dialog.
		 * 
		 * @param parent
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite result = (Composite) super.createDialogArea(parent);

			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			result.setLayout(layout);
			GridData data = GridUtil.createFill();
			data.widthHint = 400;
			result.setLayoutData(data);

			Label label = new Label(result, SWT.NONE);
			label.setText(Messages.TRACER_NAME); // Tracer name
			_loggerNameText = new Text(result, SWT.BORDER);
			_loggerNameText.setLayoutData(GridUtil.createHorizontalFill());
			// The name can't be edited; only the level may change in this dialog.
			_loggerNameText.setEditable(false);

			label = new Label(result, SWT.NONE);
			label.setText(Messages.TRACING_LEVEL); // Tracing Level
			// READ_ONLY limits the combo's text to the entries of VALUES.
			_loggerLevelCombo = new Combo(result, SWT.BORDER | SWT.READ_ONLY);
			_loggerLevelCombo.setLayoutData(GridUtil.createHorizontalFill());
						
			// populate logging levels:
			for (int i = 0; i < VALUES.length; i++) {
				_loggerLevelCombo.add(VALUES[i]);
			}

			if (getLoggerName()!=null) {
				_loggerNameText.setText(getLoggerName());
			}
			if (getLoggerLevel()!=null) {
				_loggerLevelCombo.setText(getLoggerLevel());
			}
			
			_loggerLevelCombo.setFocus();

			return result;
		}

		protected void okPressed() {
			// The values are copied out before super.okPressed closes the dialog, because its
			// widgets can't be read once they are disposed.
			setLoggerName(_loggerNameText.getText().trim());
			setLoggerLevel(_loggerLevelCombo.getText());
			super.okPressed();
		}
	}

	/**
	 * Keeps its own text and value fields, and its getters and setters use them. Original value,
	 * default value and the modified flag stay in the base class, with an empty default and
	 * useDefaultValue false.
	 */
	private class LoggerTableElement extends BasicTableElement {

		private String text;
		private String value;

		// Constructor
		public LoggerTableElement(String text, String value) {
			super(text, value, "", false); //$NON-NLS-1$
			// Called again after super so that this subclass's own fields hold the name and level
			// passed in.
			setText(text);
			setValue(value);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	private class PreferenceContentProvider implements
			IStructuredContentProvider {

		/**
		 * Only a LoggerTableElement[] input yields rows; any other input, null included, gives an
		 * empty table.
		 */
		public Object[] getElements(Object element) {
			if (element instanceof LoggerTableElement[]) {
				return (LoggerTableElement[]) element;
			} else {
				return new Object[0];
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class PreferenceLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the tracer name and column 1 the level string. Other elements or columns
		 * get empty text.
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Local
			if (element instanceof LoggerTableElement) {
				LoggerTableElement myTableElement = (LoggerTableElement) element;

				// Column #1
				if (columnIndex == 0) {
					return myTableElement.getText();
				}

				// Column #2
				if (columnIndex == 1) {
					return myTableElement.getValue();
				}

			}
			return ""; //$NON-NLS-1$
		}
	}

	private class PreferenceCellModifier implements ICellModifier {

		private Viewer viewer;

		public PreferenceCellModifier(Viewer viewer) {
			this.viewer = viewer;
		}

		/**
		 * Only the level column can be edited. The name column and any unknown property are
		 * refused, so the text editor never opens.
		 */
		public boolean canModify(Object element, String property) {
			if (element instanceof LoggerTableElement) {
				if (property.equals(COLUMNS[0])) {
					return false;
				} else if (property.equals(COLUMNS[1])) {
					return true;
				}
			}
			return false;
		}

		public Object getValue(Object element, String property) {

			// In order to do the correct comparison we need to get the
			// Object property value:
			if (element instanceof LoggerTableElement) {
				LoggerTableElement myTableElement = (LoggerTableElement) element;
				if (property.equals(COLUMNS[0])) {
					return myTableElement.getText();
				} else if (property.equals(COLUMNS[1])) {
					// The combo editor expects an index, so the level string is turned into its
					// position in VALUES.
					return getValueIndex(myTableElement.getValue());
				}

			}
			return null;
		}

		public void modify(Object element, String property, Object value) {
			// JFace passes the table item here rather than the element, so the row object is taken
			// from getData.
			if (element instanceof TableItem) {
				Object myElement = ((TableItem) element).getData();
				if (myElement instanceof LoggerTableElement) {
					LoggerTableElement myTableElement = (LoggerTableElement) myElement;
					if (property.equals(COLUMNS[0])) {
						myTableElement.setText((String) value);
					}
					if (property.equals(COLUMNS[1])) {
						// The combo returns an Integer index that is mapped back to a level. A
						// null result for an out-of-range index leaves the level unchanged.
						final String stringValue = getValue((Integer) value);
						if (stringValue != null) {
							myTableElement.setValue(stringValue);
						}
					}

					// Redraws every row and applies the sorter again.
					viewer.refresh();
				}

			}
		}

		/**
		 * The search is case-sensitive, and no match, such as null or "fine", returns 0, so the
		 * combo then shows NONE.
		 */
		private Integer getValueIndex(String value) {
			for (int i = 0; i < VALUES.length; i++) {
				if (VALUES[i].equals(value)) {
					return new Integer(i);
				}
			}
			return new Integer(0);
		}

		/**
		 * A null index or one outside VALUES, such as -1 when the combo has no selection, returns
		 * null.
		 */
		private String getValue(Integer index) {
			if (index != null) {
				final int idx = index.intValue();
				if (idx >= 0 && idx < VALUES.length) {
					return VALUES[idx];
				}
			}
			return null;
		}

	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	public void widgetSelected(SelectionEvent e) {

		Object source = e.getSource();

		// A table selection only updates the button state.
		if (source == tableViewer.getTable()) {
			enableButtons();
			return;
		}

		if (source == _editBtn) {

			// The index refers to the sorted table, and getElementAt resolves it in that same
			// order.
			final int idx = tableViewer.getTable().getSelectionIndex();
			if (idx != -1) {
				final LoggerTableElement sel = (LoggerTableElement) tableViewer.getElementAt(idx);
				showEditDialog(Messages.EDIT_TRACING_LEVEL, sel.getText(), sel.getValue());
			}
			return;
		}

	}

	/**
	 * After OK the selected row takes the dialog's level and is flagged as user-modified, and
	 * update with null properties redraws just that row. Cancel changes nothing.
	 */
	private void showEditDialog(String title, String loggerName, String loggerLevel) {
		EditDialog dialog = new EditDialog(getShell(),title, loggerName, loggerLevel);
		dialog.open();
		
		if (dialog.getReturnCode() == Dialog.OK) {
			// The selection is read again after the dialog closes instead of being passed in.
			final int idx = tableViewer.getTable().getSelectionIndex();
			if (idx != -1) {
				final LoggerTableElement tableElem = (LoggerTableElement) tableViewer.getElementAt(idx);
				tableElem.setValue(dialog.getLoggerLevel());
				tableElem.setUserModified(true);
				
				tableViewer.update(tableElem, null);
			}
		}
	}

	private void enableButtons() {
		final int selection = tableViewer.getTable().getSelectionIndex();
		// Enabled only when the table has rows and one of them is selected.
		_editBtn.setEnabled(tableViewer.getTable().getItemCount() > 0
				&& selection != -1);
	}

	/**
	 * Rebuilds shared state from the table. TracePlugin.tracingData and Trace.tracerMap are
	 * emptied first, then each row is stored in the preference node under its tracer name and
	 * added to tracingData. Only rows whose level isn't NONE in any case enter tracerMap, with the
	 * number from Trace.getTraceLevelInt. A null input leaves both collections empty. A
	 * BackingStoreException from flush is printed and the changes in memory stay.
	 */
	private void storeLoggingData() {
		TracePlugin.tracingData.removeAllElements();
		Trace.tracerMap.clear();
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TracePluginUI.PLUGIN_ID);		

		LoggerTableElement[] tableElements = (LoggerTableElement[]) tableViewer.getInput();

		if (tableElements != null) {
			for (int i = 0; i < tableElements.length; i++) {
				prefs.put(tableElements[i].getText(), tableElements[i].getValue());
				TracePlugin.tracingData.addElement(new TracerData(tableElements[i].getText(), tableElements[i].getValue()));
				if (!tableElements[i].getValue().equalsIgnoreCase(TracePluginUI.NONE)) {
					Trace.tracerMap.put(tableElements[i].getText(), Trace.getTraceLevelInt(tableElements[i].getValue()));
				}
			} // for
			try {
				prefs.flush();
			} catch (BackingStoreException e) {			
				e.printStackTrace();
			}
		} // tableElements != null

	}

	protected void performDefaults() {
		// An active edit is cancelled so its value isn't applied to a row that is about to be
		// replaced.
		if (tableViewer.isCellEditorActive()) {
			tableViewer.cancelEditing();
		}
		// Replaces the rows on screen only; nothing is stored until performOk.
		loadDataIntoTable(TracePlugin.defaultTracingData);
		super.performDefaults();
	}

	public boolean performOk() {
	
		// A cell editor that is still open has its value applied first, so that edit is included
		// in what storeLoggingData writes.
		if (tableViewer.isCellEditorActive()) {
			tableViewer.applyEditorValue();
		}
		storeLoggingData();
		return super.performOk();
	}

}
