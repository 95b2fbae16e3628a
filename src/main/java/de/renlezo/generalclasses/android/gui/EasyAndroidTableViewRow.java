/*
 * Holds one table row as the object it stands for, a tooltip text and the list of cell values,
 * exposed to the package through getters.
 */
package de.renlezo.generalclasses.android.gui;

import java.util.Arrays;
import java.util.List;

public class EasyAndroidTableViewRow<K> {
	private K rowObject;
	private String toolTipText;
	private List<Object> rowData;

	public EasyAndroidTableViewRow(K rowObject, String toolTipText, List<Object> rowData) {
		this.rowObject = rowObject;
		this.toolTipText = toolTipText;
		this.rowData = rowData;
	}

	/**
	 * The varargs form wraps the array with Arrays.asList, giving a fixed-size list backed by that
	 * array.
	 */
	public EasyAndroidTableViewRow(K rowObject, String toolTipText, Object... rowData) throws Exception {
		this(rowObject, toolTipText, Arrays.asList(rowData));
	}

	protected K getRowObject() {
		return rowObject;
	}

	protected String getToolTipText() {
		return toolTipText;
	}

	protected List<Object> getRowData() {
		return rowData;
	}
}
