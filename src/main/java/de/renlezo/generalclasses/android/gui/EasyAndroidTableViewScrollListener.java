/*
 * Callback that receives a table's new vertical scroll position in pixels.
 */
package de.renlezo.generalclasses.android.gui;

public interface EasyAndroidTableViewScrollListener{
	void scrollPosChanged(int pixelY);
}
