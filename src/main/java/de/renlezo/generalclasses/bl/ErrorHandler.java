package de.renlezo.generalclasses.bl;

/**
 * A simple interface that helps to log errors and to report errors to the user.
 */
public interface ErrorHandler{
	/**
	 * Program errors always carry an exception; user errors always carry a text, optionally with
	 * an exception.
	 */
	public void handleProgramError(Exception e);
	public void handleProgramError(String infoText, Exception e);
	public void handleUserError(String infoText);
	public void handleUserError(String infoText,Exception e);
}
