package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class DataConversionTest {
	@Test
	public void convertsNumbersToBytesAndBack() {
		assertArrayEquals(new byte[] {1, 2, 3, (byte) 0xfc}, DataConversion.convertTo4ByteArray(0x010203fc));
		assertEquals(-2, DataConversion.convert4ByteArrayToInt(DataConversion.convertTo4ByteArray(-2)));
		assertEquals(Long.MIN_VALUE + 5, DataConversion.convert8ByteArrayToLong(DataConversion.convertTo8ByteArray(Long.MIN_VALUE + 5)));
		assertEquals('\u20ac', DataConversion.convert2ByteArrayToChar(DataConversion.convertTo2ByteArray('\u20ac')));
		assertEquals("10000001", DataConversion.convertToBitsString((byte) 0x81));
		assertEquals((byte) 0x80, DataConversion.setBit(DataConversion.setBit((byte) 0x81, 7, 1), 0, 0));
	}

	@Test
	public void convertsHexShiftedAndPlain() throws Exception {
		byte[] bytes = {0, -1, 127, -128};
		assertEquals("80 7f ff 00", DataConversion.convertToHexString(bytes, " "));
		assertEquals("00ff7f80", DataConversion.convertToHexString(bytes, null, false));
		assertArrayEquals(bytes, DataConversion.convertHexStringToByteArray(DataConversion.convertToHexString(bytes)));
		assertEquals(255, DataConversion.convertHexStringToInt("ff"));
		assertEquals('\u20ac', DataConversion.convertHexStringToChar(DataConversion.convertToHexString('\u20ac', "", true)));
	}

	@Test
	public void encodesBase64AndZipsBytes() throws Exception {
		for (String text : new String[] {"", "a", "ab", "abc", "any carnal pleas\u00fcre"}) {
			byte[] bytes = text.getBytes("UTF-8");
			String base64 = DataConversion.encodeToBase64(bytes);
			assertEquals(Base64.getEncoder().encodeToString(bytes), base64);
			assertArrayEquals(bytes, DataConversion.decodeBase64(base64));
			assertArrayEquals(bytes, DataConversion.convertZippedBytesToBytes(DataConversion.convertToZippedBytes(bytes)));
		}
		byte[] repetitive = EasyUtil.repeat("0123456789", 100).getBytes("UTF-8");
		byte[] zipped = DataConversion.convertToZippedBytes(repetitive);
		assertEquals(true, zipped.length < repetitive.length / 4);
		assertArrayEquals(repetitive, DataConversion.convertZippedBytesToBytes(zipped));
	}
}
