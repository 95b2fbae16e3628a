/*
 * Callbacks that receive the sorted row indexes selected in a table, one when the selection
 * changes and one on a long press.
 */
package de.renlezo.generalclasses.android.gui;

import java.util.SortedSet;

public interface EasyAndroidTableViewSelectionListener {
	void selectionChanged(SortedSet<Integer> selectedRowIndexes);
    void longPress(SortedSet<Integer> selectedRowIndexes);
}
