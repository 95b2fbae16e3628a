/*
 * Compile-time switches for debug output and performance tracing, both off.
 */
package de.renlezo.hacking_and_developing_keyboard;

public class BuildLevel {
	public static final boolean DEBUG = false;
	public static final boolean TRACE_PERFORMANCE = false;
}
