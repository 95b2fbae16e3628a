/*
 * Holds two shared constants: a contact string and a default numeric custom key code.
 */
package de.renlezo.hacking_and_developing_keyboard;

public class BrightKeyboardConstants {

	public static final String DEVELOPER_MAIL_ADDRESS = "developer@mail.example";
	public static final int DEFAULT_CUSTOM_KEY_CODE = 29;
}
