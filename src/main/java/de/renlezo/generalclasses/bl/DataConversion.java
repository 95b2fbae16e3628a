package de.renlezo.generalclasses.bl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DataConversion {

	public static final int convert4ByteArrayToInt(byte[] bytes) {
		// The first byte needs no mask because its sign-extended bits are shifted out; the others
		// are masked so a negative byte does not fill the upper bits with ones.
		return ((bytes[0] << 24) | ((bytes[1]&0xff) << 16) | ((bytes[2]&0xff) << 8) | (bytes[3]&0xff));
	}

	public static final int convertToInt(byte b0, byte b1, byte b2, byte b3) {
		return ((b0 << 24) | ((b1&0xff) << 16) | ((b2&0xff) << 8) | (b3&0xff));
	}

	public static final byte[] convertTo4ByteArray(int intValue) {
		return new byte[] {
				(byte) (intValue >> 24),
				(byte) (intValue >> 16),
				(byte) (intValue >> 8),
				(byte) intValue
				};
	}

		
	public static final long convert8ByteArrayToLong(byte[] bytes) {
		// Reads the bytes big-endian as two's complement; a shorter array is sign-extended, and an
		// empty one makes BigInteger throw.
		return (new BigInteger(bytes)).longValue();
	}
	
	/**
	 * @param longValue is converted to a byte array with 8 bytes
	 */
	public static final byte[] convertTo8ByteArray(long longValue) {
		byte[] writeBuffer = new byte[8];
		
		for (int i = 0 ; i < 8 ; i++) {
			// Big-endian: index 0 holds the most significant byte. The unsigned shift keeps the
			// sign from leaking into lower bytes.
			writeBuffer[7 - i] = (byte)(longValue >>> (i * 8));
		}      
		
		return writeBuffer;
	}

	
	public static String convertToBitsString(byte value) {
		StringBuffer sb = new StringBuffer();
		for(int i=7; i>=0; i--) {
			sb.append(getBit(value, i));
		}
		return sb.toString();
	}
	
	public static String convertToBitsString(byte[] valueArray) {
		StringBuffer sb = new StringBuffer();
		for(byte b: valueArray) {
			sb.append(convertToBitsString(b));
		}
		return sb.toString();
	}
	
	public static String convertToBitsString(byte[] valueArray, String separator) {
		StringBuffer sb = new StringBuffer();
		for(byte b: valueArray) {
			sb.append(convertToBitsString(b));
			sb.append(separator);
		}
		// The separator also follows the last byte, unlike convertToHexString.
		return sb.toString();
	}

	
	/**
	 * Get the bit (0 or 1) at a given position
	 * 
	 * @param byteValue
	 * @param bitIndex
	 * @return
	 */
	public static byte getBit(byte byteValue, int bitIndex) {
		// bitIndex is expected in 0..7; the shift works on the sign-extended int.
		byteValue = (byte) (byteValue >> bitIndex);
		byte convertedByte = (byte) (byteValue & 1); 
		
		if(convertedByte != (byte) 1) {
			convertedByte = (byte)0;
		} else {
			convertedByte = (byte)1;
		}
		return convertedByte;
	}
	
	public static byte setBit(byte byteValue, int bitIndex, int bitValue) {
		if(bitValue == 1) {
			//This bit should be set
			byte newByte = (byte)(1 << bitIndex);
			byteValue = (byte) (newByte | (byteValue));
		} else {
			//This bit should be cleared
			byte current = getBit(byteValue, bitIndex);
			if(current != 0) {//Clear current bit
				byte newByte = (byte)(1 << bitIndex);
				// XOR clears the bit only because it is known to be set here.
				byteValue = (byte) (newByte ^ (byteValue));
			}
		}
			
		return byteValue;
		
	}
	
	/**
	 * @param hexString a string, for example: 04bbe9aa08322c21580496d91e580008 is an array of bytes. 
	 * Every byte is hex-encoded. 
	 * 
	 * @return
	 */
	public static byte[] convertHexStringToByteArray(String hexString) throws Exception {
		// An odd trailing character is ignored. The input uses the +128 shifted form: "80" gives
		// byte 0, "00" gives -128.
		int length = hexString.length() / 2;
		byte[] returnArray = new byte[length];
		for (int i = 0; i < length; i++) {
			int startHex = i*2;
			int endHex = i*2 + 2;
			try {
				returnArray[i] = (byte) (decodeHexValue(hexString.substring(startHex, endHex)) + 128);
			}catch(Exception e) {
				throw new Exception("Could not convert hex string '" + hexString + "' to byte array", e);
			}
		}
		
		return returnArray;
	}
	
	public static byte decodeHexValue(String string) throws Exception {
		try {
			// The "#" prefix makes Integer.decode parse hex; byteValue keeps only the low 8 bits,
			// so "80" gives -128.
			byte result = Integer.decode("#" + string).byteValue();
			return result;
		}catch(Exception e) {
			throw new Exception("Could not decode string '" + string + "'", e);
		}
	}
	
	/**
	 * Converts a byte-array of length X to a string of the length 2X
	 * 
	 * @param data
	 * @return
	 */
	public static String convertToHexString(byte[] data) { 
		return convertToHexString(data, null);
	} 
	
	public static String convertToHexString(byte[] data, String separator) { 
	    StringBuffer returnString = new StringBuffer(); 

	    for (int i = 0; i < data.length; i++) { 
			// Shifted by 128 so -128..127 maps to 00..ff: byte 0 becomes "80", byte -1 becomes
			// "7f". convertHexStringToByteArray reverses this.
			String hexString = Integer.toHexString(data[i] + 128);
			if (hexString.length() >= 2) {
				returnString.append(hexString);	
			} else {
				returnString.append("0" + hexString);
			}
			
			if(separator != null) {
				// The separator goes only between values, never after the last.
				if(i < (data.length - 1)) {
					returnString.append(separator);
				}
			}
	    } 
	    return returnString.toString();
	}

	
	/**
	 * Takes a part of a given byte-array
	 * 
	 * @param bytes
	 * @param startIndex
	 * @param numberOfBytesToRead
	 * @return
	 */
	public static byte[] getByteArrayPart(byte[] bytes, int startIndex, int numberOfBytesToRead) {
		byte[] byteArray = new byte[numberOfBytesToRead];
		
		for(int i=0; i<numberOfBytesToRead; i++) {
			byteArray[i] = bytes[startIndex + i];
		}
		
		return byteArray;
	}

	/**
	 * Encode a byte-array to a base-64 string using the standard Base64 alphabet with padding.
	 */
	public static String encodeToBase64(byte[] base64CharArray) {
		return encodeToBase64(base64CharArray, base64CharArray.length);
	}

	public static String encodeToBase64(byte[] byteArray, int length) {
		/**
		 * MAP is used to get matching char for a 6 bits value.
		 * For example, 0=A, 1=B, ..., 26=a, 27=b, ..., 61=9, 62=+, 63=/ 
		 */
		final char[] MAP = new char[64];
		int i=0;
		for(char c='A'; c<='Z'; c++) 
			MAP[i++] = c;
		for(char c='a'; c<='z'; c++) 
			MAP[i++] = c;
		for(char c='0'; c<='9'; c++) 
			MAP[i++] = c;
		MAP[i++] = '+';
		MAP[i++] = '/'; 
		//length of output including padding
		int length3 = ((length + 2) / 3) * 4;
		
		char[] out = new char[length3]; 
		//loop index for the input stream
		int i0 = 0, 
		//loop index for the output stream
		i1 = 0; 
		//3 bytes buffer
		int buf;
		//number of bytes left over after the last complete group of 3
		int to_do = length % 3;
		int three;
		while (i0 < length - to_do) {
			//step-1, get 3 bytes from input stream
			buf = (byteArray[i0++] & 0xff) << 16 | (byteArray[i0++] & 0xff) << 8 | 
			(byteArray[i0++] & 0xff);
			//step-2, get 4 sets of 6-bits from 3 bytes buffer
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			three = buf >>> 18;
			out[i1++] = MAP[three];
		}
		if (to_do==1) {
			buf = (byteArray[i0++] & 0xff) << 16;
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			out[i1++] = '=';
			out[i1++] = '=';
		} else if (to_do==2) {
			buf = (byteArray[i0++] & 0xff) << 16 | (byteArray[i0++] & 0xff) << 8;
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			three = buf >>> 18; 
			buf = (buf << 6) & 0xffffff;
			out[i1++] = MAP[three];
			out[i1++] = '=';
		}
		return new String(out);
	}

	public static byte[] decodeBase64(String base64String) throws Exception {
		final char[] MAP = new char[64];
		int i=0;
		for(char c='A'; c<='Z'; c++) 
			MAP[i++] = c;
		for(char c='a'; c<='z'; c++) 
			MAP[i++] = c;
		for(char c='0'; c<='9'; c++) 
			MAP[i++] = c;
		MAP[i++] = '+';
		MAP[i++] = '/'; 
		
		//A flipped version of MAP
		byte[] REVERSEMAP = new byte[128];
		//Default initialization to -1 (meaning invalid)
		for (i=0; i<REVERSEMAP.length; i++) {
			REVERSEMAP[i]=-1;
		}

		for (i=0; i<64; i++) {
			REVERSEMAP[MAP[i]] = (byte) i;
		}
		
		char[] in = base64String.toCharArray();
		int iLen = in.length;
		// The check runs before padding is stripped, so padded input must have a length that is a
		// multiple of 4.
		if (iLen%4 != 0)  throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		while (iLen > 0 && in[iLen-1] == '=') iLen--;

		// Computed after stripping '=': "QQ==" leaves 2 characters and gives 1 byte.
		int oLen = (iLen*3) / 4;
		byte[] out = new byte[oLen];

		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = in[ip++];
			int i1 = in[ip++];
			// Missing characters of the last group count as 'A' (value 0); oLen then keeps their
			// bits out of the output.
			int i2 = ip < iLen ? in[ip++] : 'A';
			int i3 = ip < iLen ? in[ip++] : 'A';
			// Checked first so the lookup into the 128-entry REVERSEMAP cannot go out of bounds.
			if ((i0 > 127 ) || (i1 > 127) || (i2 > 127) || (i3 > 127)) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			int b0 = REVERSEMAP[i0];
			int b1 = REVERSEMAP[i1];
			int b2 = REVERSEMAP[i2];
			int b3 = REVERSEMAP[i3];
			
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			
			int o0 = ( b0 <<2) | (b1>>>4);
			int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
			int o2 = ((b2 & 3)<<6) | b3;
			out[op++] = (byte)o0;
			if (op<oLen) {
				out[op++] = (byte)o1; 
			}
			if (op<oLen) { 
				out[op++] = (byte)o2;
			}
		}
		return out;
	}
	
	public static int convertHexStringToInt(String string) throws Exception {
		try {
			return Integer.decode("#" + string);
		}catch(Exception e) {
			throw new Exception("Could not decode string '" + string + "' to int", e);
		}
	}
	
	
	public static byte[] convertToZippedBytes(byte[] bytes) throws Exception {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		ZipOutputStream zipOutputStream = new ZipOutputStream(byteArray);
		zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
		// Writes a single entry named "d" at the highest compression level; the unzipping method
		// reads only the first entry.
		zipOutputStream.putNextEntry(new ZipEntry("d"));
		try {
			zipOutputStream.write(bytes);			
		}catch(IOException e) {
			throw new Exception("Could not write bytes to zip-strem", e);
		}
		
		try {
			// The entry is closed before the stream, so the zip data is complete before byteArray
			// is read.
			zipOutputStream.closeEntry();
		}catch(Exception e) {
			throw new Exception("Could not close zip-entry", e);
		}
		
		try {
			zipOutputStream.close();
		}catch(Exception e) {
			throw new Exception("Could not close zip-stream", e);
		}

		return byteArray.toByteArray();
	}	
	
	public static byte[] convertZippedBytesToBytes(byte[] zippedBytes) throws Exception {
		ZipInputStream zipInputStream = new ZipInputStream( new ByteArrayInputStream (zippedBytes));
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		try {
			zipInputStream.getNextEntry();			
		}catch(Exception e) {
			throw new Exception("Could not move to first zip entry", e);
		}
		
		
		try {
			int readByte = zipInputStream.read();
			if(readByte < 0) {
				// An empty first entry gives an empty array.
				return new byte[0];
			} else {
				while(readByte != -1) {
					byteArray.write((byte)readByte);
					readByte = zipInputStream.read();
				}
			}			
		}catch(Exception e) {
			throw new Exception("Could not read from zip-stream", e);
		}
		
		try {
			zipInputStream.close();
		}catch(Exception e) {
			throw new Exception("Could not close zip-stream", e);
		}

		return byteArray.toByteArray();
	}

	public static char convertHexStringToChar(String hexString) throws Exception {
		// Expects 4 hex characters in the +128 shifted form, high byte first.
		byte[] bytes = convertHexStringToByteArray(hexString);
		return convert2ByteArrayToChar(bytes);
	}
	
	/**
	 * Converts a char to a hex string of its two bytes
	 * shiftValues takes into account that java uses a signed byte (values -128 to 127) and converts it to unsigned byte(0-255)
	 * 
	 * @param data
	 * @return
	 */
	public static String convertToHexString(char data, String separator, boolean shiftValues) {
		return convertToHexString(convertTo2ByteArray(data), separator, shiftValues);
	}

	
	public static final char convert2ByteArrayToChar(byte[] bytes) {
		return (char)((bytes[0]&0xff) << 8 | (bytes[1]&0xff));
	}
	
	public static final byte[] convertTo2ByteArray(char charValue) {
		return new byte[] {
				(byte) (charValue >> 8),
				(byte) charValue
				};
	}
	
	
	/**
	 * Converts a byte-array of length X to a string of the length 2X
	 * shiftValues takes into account that java uses a signed byte (values -128 to 127) and converts it to unsigned byte(0-255)
	 * 
	 * @param data
	 * @return
	 */
	public static String convertToHexString(byte[] data, String separator, boolean shiftValues) {
		if(!shiftValues) {
		    StringBuffer returnString = new StringBuffer(); 
	
		    for (int i = 0; i < data.length; i++) {
		    	String hexString;
		    	if(data[i] >= 0) {
		    		hexString = Integer.toHexString(data[i]);
		    	} else {
		    		// The unshifted form writes the plain unsigned value: -1 becomes "ff", not the
		    		// "7f" of the shifted form.
		    		hexString = Integer.toHexString(data[i] + 256);
		    	}
				if (hexString.length() >= 2) {
					returnString.append(hexString);	
				} else {
					returnString.append("0" + hexString);
				}
				
				if(separator != null) {
					if(i < (data.length - 1)) {
						returnString.append(separator);
					}
				}
		    } 
		    return returnString.toString();
			
		} else {
			return convertToHexString(data, separator);
		}
	}



}
