package com.ibm.ftt.common.tracing.ui;

import org.eclipse.swt.layout.GridData;

/**
 * New GridData objects for the common fills; callers may change the ones they get.
 */
public class GridUtil {

	/**
	 * Each control needs its own GridData, so never share one object between controls.
	 */
	public static GridData createFill() {
		return new GridData(GridData.FILL_BOTH);
	}

	public static GridData createHorizontalFill() {
		return new GridData(GridData.FILL_HORIZONTAL);
	}

	public static GridData createVerticalFill() {
		return new GridData(GridData.FILL_VERTICAL);
	}
}
