package de.renlezo.hacking_and_developing_keyboard;

public class DemoKeyCodeManager {
	private static final int SHIFT_CODE = 1694568563;

/**
 * Each part is a hash ORed with SHIFT_CODE, so every bit of SHIFT_CODE is set in all three parts.
 * For length 10, s2 hashes chars 3-4 and s3 hashes chars 5 onward. A null key throws.
 */
public static String getCodeForKey(String key) {
  int s1 = key.hashCode();
  int len = key.length();
  s1 |= SHIFT_CODE;
  int s2 = key.substring(len/2-len/4, len/2).hashCode() | SHIFT_CODE;
  int s3 = key.substring(len/2).hashCode() | SHIFT_CODE;
  return "" + s1 + "f" + s2 + "f" + s3;
}

public static void main(String[] args) {
	System.out.println(getCodeForKey("MyDevicesfsdfdfpsddg\n9f4bc5f7-fb31-44b7-9b60-046fd50a8ae4"));
}
}
