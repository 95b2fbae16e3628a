/*
 * Callback that receives the direction of a navigation action performed in an EasyImageView.
 */
package de.renlezo.generalclasses.android.gui;

public interface EasyImageViewNavigationListener {
	void navigationActionPerformed(EasyImageView.Direction direction);
}
