/*
 * Static helpers for reading and writing text and bytes through java.io streams, walking
 * directories, and checking, building or escaping file names. The text readers wrap a file, URL or
 * given stream in a BufferedReader that uses the platform default charset, read it line by line,
 * and then either join the lines with "\n", join them with no separator, or collect them into an
 * array, Vector or List. Byte readers that take a path size their array from getFileLength first;
 * URL and stream readers instead grow a ByteArrayOutputStream until end of stream. The directory
 * helpers all go through getAllSubFilesAndFoldersRecursive, which lists a tree depth-first and
 * puts a directory's contents before the directory itself. The class has no fields, so calls share
 * no state and can run in any order.
 */
package de.renlezo.generalclasses.bl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Holder of static file utilities only; it has no instance members.
 */
public class EasyFile {

	/**
	 * Private so the class cannot be instantiated.
	 */
	private EasyFile() {
	}
	
	/**
	 * readLine strips "\n", "\r\n" or "\r", and nothing is put back, so lines run together: a file
	 * "ab\ncd\n" gives "abcd".
	 */
	public static String readLineFileToString(String path) throws Exception {
	    StringBuffer result = null;
	    
	    BufferedReader bf = null;
	    
	    result = new StringBuffer();
	    bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
	    
	    while(true) {
	        String actLine = bf.readLine();
		    if (actLine == null) {
		        break;
		    }
		    result.append(actLine);
	    }
	    bf.close();		
	    	    
	    return result.toString();
	}
	
	/**
	 * Unlike the String overload, this one appends "\n" after every line, including the last, so
	 * "a\r\nb" read from the URL gives "a\nb\n".
	 */
	public static String readLineFileToString(URL path) throws Exception {
	    try {
	    	StringBuffer result = null;
		    
		    BufferedReader bf = null;
		    
		    result = new StringBuffer();
		    bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(path.openStream())));
		    
		    while(true) {
		        String actLine = bf.readLine();
			    if (actLine == null) {
			        break;
			    }
			    result.append(actLine);
			    result.append("\n");
		    }
		    bf.close();
    	    return result.toString();
	    } catch (Exception e) {
	    	// Only the message of the failure is kept; the original exception is not attached as
	    	// the cause.
	    	throw new Exception("Error while reading file '" + path + "'[EasyFile.readLineFileToString(URL)]:\n" + e.getMessage());
	    }
	    
	}
	/**
	 * Reads the URL the same way as readLineFileToString(URL) but appends no separator, so "a\nb"
	 * gives "ab".
	 */
	public static String readLineFileToStringIgnoreLineBreaks(URL path) throws Exception {
	    try {
	    	StringBuffer result = null;
		    
		    BufferedReader bf = null;
		    
		    result = new StringBuffer();
		    bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(path.openStream())));
		    
		    while(true) {
		        String actLine = bf.readLine();
			    if (actLine == null) {
			        break;
			    }
			    result.append(actLine);
		    }
		    bf.close();
    	    return result.toString();
	    } catch (Exception e) {
	    	throw new Exception("Error while reading file '" + path + "'[EasyFile.readLineFileToString(URL)]:\n" + e.getMessage());
	    }
	    
	}
	
	/**
	 * Reads only the first line and closes the reader right away; an empty file gives "" instead
	 * of null.
	 */
	public static String readFirstLineFromFileToString(String path) throws Exception {
		String result = null;
		
		BufferedReader bf = null;
		
		bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
		
		result = bf.readLine();
		bf.close();
		if (result == null) {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param path
	 * @return the non-empty lines of the file, or null if there are none
	 * @throws Exception
	 */
	public static String[] readLineFileToStringArray(String path) throws Exception {
		StringBuffer sbuf = null;
		String actLine = null;
		
		BufferedReader bf = null;
		
		sbuf = new StringBuffer();
		bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
		
		boolean finished = false;
		do{
			actLine = bf.readLine();
			if (actLine == null) {
				// Closing the reader here and nulling bf stops the check after the loop from
				// closing it a second time.
				bf.close();
				bf = null;
				finished = true;
			} else {
				sbuf.append(actLine);
				sbuf.append("\n");
			}
		} while (!finished);
	    if (bf != null) {
	        bf.close();
	    }
	    
	    
		// StringTokenizer merges runs of "\n" and yields no empty tokens, so blank lines
		// disappear: "a\n\nb\n" gives ["a","b"], and a file holding only line breaks gives null.
		StringTokenizer st = new StringTokenizer(sbuf.toString(), "\n");
        String[] rtn = null;
        int count = st.countTokens();
        if (count <= 0) {
            rtn = null;
        } else {
            rtn = new String[count];
        	for (int i = 0; i < count; i ++) {
        	    rtn[i] = st.nextToken();
        	}
        }				
		
		
		return rtn;
	}
	
	
	/**
	 * Keeps every line, empty ones included, in file order; an empty file gives an empty Vector.
	 */
	public static Vector<String> readLineFileToStringVector(String path) throws Exception {
		Vector<String> result = new Vector<String>();
		String actLine = null;
		
		BufferedReader bf = null;
		bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
		
		boolean finished = false;
		do{
			actLine = bf.readLine();
			if (actLine == null) {
				bf.close();
				bf = null;
				finished = true;
			} else {
			    result.add(actLine);
			}
		} while (!finished);
	    if (bf!=null) {
	        bf.close();
	    }
		
		return result;
	}
	
	public static List<String> readLineFileToStringList(File inputFile) throws Exception{
		// Delegates to the String-path overload with the file's absolute path.
		return readLineFileToStringList(inputFile.getAbsolutePath());
	}
	
	
	/**
	 * Same loop as the Vector variant, but collects into an ArrayList; blank lines are kept.
	 */
	public static List<String> readLineFileToStringList(String path) throws Exception {
		List<String> result = new ArrayList<String>();
		String actLine = null;
		
		BufferedReader bf = null;
		bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
		
		boolean finished = false;
		do{
			actLine = bf.readLine();
			if (actLine == null) {
				bf.close();
				bf = null;
				finished = true;
			} else {
			    result.add(actLine);
			}
		} while (!finished);
	    if (bf!=null) {
	        bf.close();
	    }
		
		return result;
	}	
	
	/**
	 * fileName is resolved against codeBase with the URL(URL, String) constructor, so a relative
	 * name replaces the last path segment of codeBase unless codeBase ends in "/".
	 */
	public static String[] readLineFileFromURLAndFileNameToStringArray(URL codeBase, String fileName) throws Exception {
		StringBuffer sbuf = null;
		URL newUrl = null;
		
		sbuf = new StringBuffer();
		try{
			newUrl = new URL(codeBase, fileName);
		} catch (Exception e) {
			throw new Exception("Error while opening file! (could not create url)[EasyFile.readLineFileFromURLAndFileNameToStringArray]:\n"+e.getMessage());
		}
		BufferedReader bf = null;
		BufferedInputStream bi = null;
		InputStreamReader ir = null;
		String actLine = null;
		String itemPath = newUrl.toString();
		// step records which stage of opening was reached, so the exception message says whether
		// the stream, the InputStreamReader or the BufferedReader could not be created.
		String step = "";
		try{
			step = "open url stream";
			bi = new BufferedInputStream(newUrl.openStream()); //opens url
			step = "get InputStreamReader";
			ir = new InputStreamReader(bi);
			step = "get BufferedReader";
			bf = new BufferedReader(ir);
		} catch (Exception e) {			
			throw new Exception("Error while opening file! (url = '"+itemPath+"') (step=" + step + ")[EasyFile.readLineFileFromURLAndFileNameToStringArray]:\n"+e.getMessage(), e);
		}
		
		
		try{
			boolean finished = false;
			do{
				actLine = bf.readLine();
				if (actLine == null) {
					bf.close();
					finished = true;
				} else {
					sbuf.append(actLine);
					sbuf.append("\n");
				}
			} while (!finished);
			// As in readLineFileToStringArray, blank lines are dropped by the tokenizer, and null
			// is returned when the resource has no non-empty line.
			StringTokenizer st = new StringTokenizer(sbuf.toString(), "\n");
	        String[] rtn = null;
	        int count = st.countTokens();
	        if (count <= 0) {
	            rtn = null;
	        } else {
	            rtn = new String[count];
	        	for (int i = 0; i < count; i ++) {
	        	    rtn[i] = st.nextToken();
	        	}
	        }
		    return rtn;
		} catch (Exception e) {
			// Any failure while closing is swallowed so that the read error is the one rethrown.
			try{
				bf.close();
			} catch (Exception e1) {}
			throw new Exception("Error while reading file![EasyFile.readLineFileFromURLAndFileNameToStringArray]:\n"+e.getMessage(), e);
		}
		
		
	}	
	
	/**
	 * Keeps blank lines, unlike readLineFileFromURLAndFileNameToStringArray, and wraps open and
	 * read failures separately, each with its cause attached.
	 */
	public static List<String> readLineFileToStringList(URL url) throws Exception {
		BufferedInputStream bi = null;
		InputStreamReader ir = null;
		BufferedReader bf = null;
		String step = "";
		try{
			step = "open url stream";
			bi = new BufferedInputStream(url.openStream()); //opens url
			step = "get InputStreamReader";
			ir = new InputStreamReader(bi);
			step = "get BufferedReader";
			bf = new BufferedReader(ir);
		} catch (Exception e) {			
			throw new Exception("Error while opening file! (url = '"+url.toString()+"') (step=" + step + ")", e);
		}
		String actLine;
		List<String> result = new ArrayList<String>();
		
		try{
			boolean finished = false;
			do{
				actLine = bf.readLine();
				if (actLine == null) {
					bf.close();
					finished = true;
				} else {
					result.add(actLine);
				}
			} while (!finished);
		} catch (Exception e) {
			// On a read failure the inner reader and the raw stream are closed directly; errors
			// from those closes are ignored so the wrapped read error is thrown.
			try{
				ir.close();
			} catch (Exception e1) {}
			try{
				bi.close();
			} catch (Exception e1) {}
			throw new Exception("Error while reading file from url '" + url + "'", e);
		}		
		
		// bf.close() has already closed ir and bi in the normal path, so these calls repeat the
		// close and ignore anything they throw.
		try{
			ir.close();
		} catch (Exception e1) {}
		try{
			bi.close();
		} catch (Exception e1) {}
		return result;
	}	
	
	/**
	 * FileWriter without the append flag creates or truncates the file; each element is followed
	 * by "\n", not the platform line separator, and the finally block closes the writer even when
	 * a write fails.
	 */
	public static void writeLineStringArrayToFile(String path, String data[]) throws Exception {
		FileWriter fileWriter = null;
		
		fileWriter = new FileWriter(path);
		
		String newLine = "\n";
		
		try {
			for (int i = 0; i < data.length; i ++) {
				fileWriter.write(data[i], 0, data[i].length());
				fileWriter.write(newLine, 0, newLine.length());
			}
		} finally {
			fileWriter.close();
		}
		
	}
	/**
	 * Same output format as the array overload: one "\n"-terminated line per element, existing
	 * content replaced.
	 */
	public static void writeLineStringVectorToFile(String path, Vector<String> data) throws Exception {
		FileWriter fileWriter = null;
		
		fileWriter = new FileWriter(path);
		
		String newLine = "\n";
		
		try {
			for (String line:data) {
				fileWriter.write(line, 0, line.length());
				fileWriter.write(newLine, 0, newLine.length());
			}
		} finally {
			fileWriter.close();
		}
		
	}
	/**
	 * Any failure, including a failure to open, is rethrown with the path in the message and the
	 * cause attached, after closing the writer if it was opened.
	 */
	public static void writeLineStringListToFile(String path, List<String> data) throws Exception {
		FileWriter fileWriter = null;
		try{
			fileWriter = new FileWriter(path);
			
			String newLine = "\n";
			
			for (String line:data) {
				fileWriter.write(line, 0, line.length());
				fileWriter.write(newLine, 0, newLine.length());
			}
			
			fileWriter.close();
		} catch (Exception e) {
			if (fileWriter != null) {
				try{
					fileWriter.close();
				} catch (Exception e1) {}
			}
			throw new Exception("Could not write data to file '" + path + "'", e);
		}
		
	}	
	
	/**
	 * Writes the inclusive range data[firstIndex..lastIndex]; for example firstIndex 1 and
	 * lastIndex 3 write three lines, data[1], data[2] and data[3]. The range is checked before
	 * path, and all checks run before the file is opened, so a bad range leaves any existing file
	 * untouched.
	 */
	public static void writeLineStringArrayToFile(String path, String data[], int firstIndex, int lastIndex) throws Exception {
		if (firstIndex > lastIndex) {
		    throw new Exception("[Exception in EasyFile.writeLineStringArrayToFile:firstIndex>lastIndex!"); 	
		}
		if (firstIndex < 0) {
		    throw new Exception("[Exception in EasyFile.writeLineStringArrayToFile:firstIndex<0!"); 	
		}
		if (lastIndex >= data.length) {
		    throw new Exception("[Exception in EasyFile.writeLineStringArrayToFile:lastIndex >= data.length!"); 	
		}
		if (path == null) {
		    throw new Exception("[Exception in EasyFile.writeLineStringArrayToFile:path-parameter is null!"); 	
		}
		
		
		FileWriter fileWriter = null;
		try {
			// Only IOException from opening is converted; the message keeps e.toString() but not
			// the cause.
			fileWriter = new FileWriter(path);
		} catch (IOException e) {
		    throw new Exception("[Exeption in EasyFile.writeLineStringArrayToFile:IOException while opening '" + path + "':" + e.toString()+"]");
		}
		
		String newLine = "\n";
		int i = firstIndex;
		
		for (i = firstIndex; i <= lastIndex; i ++) {
			// A null element closes the writer, which flushes the lines already written, and then
			// aborts, so the file ends up holding the lines before index i.
			if (data[i] == null) {
			    try {
			    	fileWriter.close();
			    } catch (IOException e1) {}
			    throw new Exception("[Exception in EasyFile.writeLineStringArrayToFile:data["+i+"] = null!]"); 	
			}
			fileWriter.write(data[i], 0, data[i].length());
			fileWriter.write(newLine, 0, newLine.length());
		}
		
		fileWriter.close();
		
	}
	
	/**
	 * Replaces the file's content with data exactly, with no line break added.
	 */
	public static void writeStringToFile(String path, String data) throws Exception {
		FileWriter fileWriter = null;
		
		fileWriter = new FileWriter(path);
		
		fileWriter.write(data, 0, data.length());
		
		fileWriter.close();
	}
	
	/**
	 * The true flag opens the file in append mode, creating it if needed.
	 */
	public static void addStringToFile(String path, String data) throws Exception {
		FileWriter fileWriter = null;
		
		fileWriter = new FileWriter(path, true);
		
		fileWriter.write(data, 0, data.length());
		
		fileWriter.close();
	}
	
	/**
	 * Appends data followed by a single "\n", so repeated calls add one line each.
	 */
	public static void addLineToFile(String path, String data) throws Exception {
		String newLine = "\n";
		
		FileWriter fileWriter = null;
		
		fileWriter = new FileWriter(path, true);
		
		fileWriter.write(data, 0, data.length());
		fileWriter.write(newLine, 0, newLine.length());
		
		fileWriter.close();
	}
	
	/**
	 * new File(null) throws NullPointerException, which is caught here, so a null path gives false
	 * instead of an exception.
	 */
	public static boolean doesFileExist(String path) {
		File file;
		boolean result = false;
		
		try{
			file = new File(path);
		} catch (Exception e) {
			return result;
		}
		result = file.exists();
		
		return result;
		
	}
	
	/**
	 * Creates or truncates the file and writes the bytes; failures keep only the message, not the
	 * cause.
	 */
	public static void writeFile(String path, byte[] data) throws Exception {
		try{
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(data);
			fileOut.close();
		} catch (Exception e) {
			throw new Exception("Error while writing to '" + path + "' :" + e.getMessage() + "[EasyFile.writeFile]");
		}
		
	}
	
	public static void writeFile(File path, byte[] data) throws Exception {
		try{
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(data);
			fileOut.close();
		} catch (Exception e) {
			throw new Exception("Error while writing to '" + path + "' :" + e.getMessage() + "[EasyFile.writeFile]");
		}
		
	}	
	
	/**
	 * Opens in append mode, so the bytes go after any existing content.
	 */
	public static void appendToFile(String path, byte[] data) throws Exception {
		try{
			FileOutputStream fileOut = new FileOutputStream(path, true);
			fileOut.write(data);
			fileOut.close();
		} catch (Exception e) {
			throw new Exception("Error while writing to '" + path + "' :" + e.getMessage() + "[EasyFile.appendToFile]");
		}
		
	}	
	
	/**
	 * Writes the three arrays back to back into one freshly truncated file, in argument order.
	 */
	public static void writeFile(String path, byte[] data1, byte[] data2, byte[] data3) throws Exception {
		try{
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(data1);
			fileOut.write(data2);
			fileOut.write(data3);
			fileOut.close();
		} catch (Exception e) {
			throw new Exception("Error while writing to '" + path + "' :" + e.getMessage() + "[EasyFile.writeFile]");
		}
		
	}
	
	/**
	 * Two-array form of the concatenating write above.
	 */
	public static void writeFile(String path, byte[] data1, byte[] data2) throws Exception {
		try{
			FileOutputStream fileOut = new FileOutputStream(path);
			fileOut.write(data1);
			fileOut.write(data2);
			fileOut.close();
		} catch (Exception e) {
			throw new Exception("Error while writing to '" + path + "' :" + e.getMessage() + "[EasyFile.writeFile]");
		}
		
	}
	
	/**
	 * Separate checks give different messages for a missing path and a path that exists but is a
	 * directory or other non-file.
	 */
	public static long getFileLength(String path) throws Exception {
		long rtn = 0;
		
		File file = new File(path);
		if (!file.exists()) {
			throw new Exception("Error:  File '"+path+"' does not exist![EasyFile.getFileLength()]");
		}
		if (!file.isFile()){
			throw new Exception("Error: '"+path+"' is not a file![EasyFile.getFileLength()]");
		}
		rtn = file.length();
		
		return rtn;
		
	}

	/**
	 * The file length is used only to tell whether the file is empty; the bytes are then read one
	 * at a time into a buffer of maxLength. A 5-byte file with maxLength 8 hits end of stream at
	 * pos 5 and is trimmed to 5 bytes, while with maxLength 3 reading stops after 3 bytes.
	 */
	public static byte[] readFirstBytesFromFile(String path, int maxLength) throws Exception {
		try{
			int length = (int)(getFileLength(path));
			byte[] inputArray = null;
			byte[] returnArray = null;
			if (length != 0) {
				inputArray = new byte[maxLength];
				FileInputStream fileIn = new FileInputStream(path);
				int pos = 0;
				while(true) {
					int inp = fileIn.read();
					if (inp == -1) {
						fileIn.close();
						// End of stream came before maxLength bytes, so the filled prefix is
						// copied into an array of exactly pos bytes.
						returnArray = new byte[pos];
						for (int i = 0; i < pos; i ++) {
							returnArray[i] = inputArray[i];
						}
						inputArray = returnArray;
						break;
					}
					inputArray[pos] = (byte)inp;
					pos++;
					// When maxLength bytes have been read the full buffer is returned as is,
					// without checking whether the file has more.
					if (pos >= maxLength) {
						fileIn.close();
						break;
					}
				}
			} else {
				inputArray = new byte[0];
			}
			return inputArray;
		} catch (Exception e) {
			throw new Exception("Error while reading file", e);
		}
	}
	
	/**
	 * note: returns array with 0 length if firstByte is not before the end of the file. Otherwise the array has the
	 * length of the file minus firstByte, of which at most maxLength bytes are filled.
	 * @param firstByte
	 * @param maxLength
	 * @return
	 * @throws Exception
	 */
	public static byte[] readBytesFromFile(String path, int firstByte, int maxLength) throws Exception {
		// Bytes before firstByte are read and discarded one by one. For a 10-byte file, firstByte
		// 4 and maxLength 3, the array has 6 entries; bytes 4, 5 and 6 go to indices 0 to 2, and
		// after the seventh read pos is 7, so 7-4 >= 3 stops the loop with indices 3 to 5 left at
		// zero.
		try{
			int length = (int)(getFileLength(path));
			byte[] returnArray;
			if (length - firstByte > 0) {
				returnArray = new byte[length-firstByte];
				FileInputStream fileIn = new FileInputStream(path);
				int pos = 0;
				while(true) {
					int inp = fileIn.read();
					if (inp == -1) {
						fileIn.close();
						break;
					}
					if (pos >= firstByte) {
						returnArray[pos-firstByte] = (byte)inp;
					}
					pos++;
					// During the skip phase pos-firstByte is negative, so this check cannot end
					// the loop before firstByte is reached.
					if (pos-firstByte >= maxLength) {
						fileIn.close();
						break;
					}
				}					
			} else {
				returnArray = new byte[0];
			}
			return returnArray;
		} catch (Exception e) {
			throw new Exception("Error while reading file:" + e.getMessage() + "[EasyFile.readBytesFromFile(String, int, int)]");
		}
	}
	
	/**
	 * Returns everything from firstByte to the end using two bulk reads: one into a throwaway
	 * array of firstByte bytes, then one into the result. A 10-byte file with firstByte 4 gives 6
	 * bytes, and firstByte 0 gives a zero-length skip read that returns 0 and passes the check.
	 */
	public static byte[] readLastBytesFromFile(String path, int firstByte) throws Exception {
		try{
			int length = (int)(getFileLength(path));
			byte[] returnArray;
			if (length - firstByte <= 0) {
				returnArray = new byte[0];
			} else {
			returnArray = new byte[length-firstByte];
			byte[] skipArray = new byte[firstByte];
			FileInputStream fileIn = new FileInputStream(path);
			int readLength = fileIn.read(skipArray);
			// A short read from either bulk read is treated as failure and not retried.
			if (readLength != firstByte) throw new Exception("Error while reading file: Could not read it at once (skip)[EasyFile.readBytesFromFile(String, int, int)]");
			readLength = fileIn.read(returnArray);
			if (readLength != length -firstByte) throw new Exception("Error while reading file: Could not read it at once[EasyFile.readBytesFromFile(String, int, int)]");
			fileIn.close();
			}
			return returnArray;
		} catch (Exception e) {
			throw new Exception("Error while reading file:" + e.getMessage() + "[EasyFile.readBytesFromFile(String, int, int)]");
		}
	}	
	
	/**
	 * The array is sized from getFileLength and must be filled by a single read; an empty file
	 * gives a zero-length array, because read on an empty array returns 0.
	 */
	public static byte[] readFile(String path) throws Exception {
		try{
			int length = (int)(getFileLength(path));
			byte[] returnArray = new byte[length];
			FileInputStream fileIn = new FileInputStream(path);
			int readLength = fileIn.read(returnArray);
			if (readLength != length) {
				fileIn.close();
				throw new Exception("Error while reading file: Could not read file at once[EasyFile.readFile()]");
			}
			fileIn.close();
			return returnArray;
		} catch (Exception e) {
			throw new Exception("Error while reading file:" + e.getMessage() + "[EasyFile.readFile()]");
		}
		
	}

	/**
	 * The size is not known in advance, so the data is copied in 1024-byte chunks into a growing
	 * ByteArrayOutputStream until read returns -1.
	 */
	public static byte[] readFile(URL path) throws Exception {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    
	    byte[] buffer = new byte[1024];
	    int actualReadLength;
	    
	    boolean finished = false;
	    DataInputStream dataInputStream = null;
	    try {
	    	dataInputStream = new DataInputStream(new BufferedInputStream(path.openStream())); //connect input stream with url
	    	while (!finished) {
	    		actualReadLength = dataInputStream.read(buffer);
	    		if (actualReadLength == -1) {
	    			finished = true;
	    		} else {
	    			baos.write(buffer, 0, actualReadLength);
	    		}
	    	}
	    	dataInputStream.close();
	    } catch (Exception e) {
	    	try{
	    		dataInputStream.close();
	    	}catch (Exception e1) {}
	    	throw new Exception("Error while reading file from url '" + path + "'", e);
	    }
	    
	    return baos.toByteArray();
	}
	
	public static byte[] readFile(File path) throws Exception {
		try{
			// File.length returns 0 for a missing file, so that case reaches the FileInputStream
			// constructor, which fails and is wrapped.
			int length = (int)(path.length());
			byte[] returnArray = new byte[length];
			FileInputStream fileIn = new FileInputStream(path);
			int readLength = fileIn.read(returnArray);
			if (readLength != length) {
				fileIn.close();
				throw new Exception("Error while reading file: Could not read file at once");
			}
			fileIn.close();
			return returnArray;
		} catch (Exception e) {
			throw new Exception("Error while reading file", e);
		}
		
	}	
	
	/**
	 * Returns the bytes before the first zero byte, or the whole file if it has none; for bytes 5,
	 * 7, 0, 9 the result is [5, 7].
	 */
	public static byte[] readFileUntilZero(String path) throws Exception {
		try{
			int length = (int)(getFileLength(path));
			byte[] returnArray = new byte[length];
			FileInputStream fileIn = new FileInputStream(path);
			int pos = 0;
			while(true) {
				int inp = fileIn.read();
				if (inp == -1) {
					fileIn.close();
					break;
				}
				// The copy into an array of length pos drops the zero and everything after it.
				if ((byte)inp == (byte)0) {
					byte[] returnArrayUntilZero = new byte[pos];
					for (int i = 0; i < pos; i ++) {
						returnArrayUntilZero[i] = returnArray[i];
					}
					fileIn.close();
					return returnArrayUntilZero;
				}
				returnArray[pos] = (byte)inp;
				pos++;
			}
			return returnArray;
		} catch (Exception e) {
			throw new Exception("Error while reading file:" + e.getMessage() + "[EasyFile.readFile()]");
		}
		
	}
	
	
	/**
	 * copy file from source to dest
	 * 
	 * @param source
	 * @param dest
	 * @throws Exception
	 */
	public static void copy(File source, File dest) throws Exception {
		// Copies in 10 KB chunks; the destination is created or truncated. Only IOException is
		// caught, and it is wrapped with both absolute paths and the cause.
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);

			byte[] buf = new byte[10 * 1024];
			while (true) {
				int r = in.read(buf);
				if (r == -1) {
					break;
				}
				out.write(buf, 0, r);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			try{
				in.close();
				out.close();
			}catch (Exception e1) {}
			throw new Exception("Error while coping file '" + source.getAbsolutePath() + "' to file '" + dest.getAbsolutePath() + "'", e);
		}
	}
	/**
	 * @see EasyFile#copy(File, File)
	 */
	public static void copy(String sourcePath, String destPath) throws Exception {
		// Builds File objects from both paths and delegates to copy(File, File).
		copy(new File(sourcePath), new File(destPath));
	}
	
	/**
	 * Plain files from the list are taken as they are; any other entry is expanded through the
	 * recursive listing, which also contains the subdirectories but not the entry itself. Paths go
	 * into a TreeSet, so duplicates collapse and the result is sorted by path string, not kept in
	 * input order.
	 */
	public static List<File> getAllSubFilesAndFolders(List<File> files) {
		SortedSet<String> fileNameList = new TreeSet<String>();
		for (File file: files) {
			if (file.isFile()) {
				if (!fileNameList.contains(file.getPath())) {
					fileNameList.add(file.getPath());
				}
			} else {
				File[] subFiles = getAllSubFilesAndFolders(file);
				for (int subFileIndex = 0; subFileIndex < subFiles.length; subFileIndex ++) {
					if (!fileNameList.contains(subFiles[subFileIndex].getPath())) {
						fileNameList.add(subFiles[subFileIndex].getPath());
					}
				}
			}
		}
		List<File> returnList = new ArrayList<File>();
		for (String filePath: fileNameList) {
			returnList.add(new File(filePath));
		}
	
		return returnList;
	}
	
	/**
	 * if parent is directory the content is returned, if parent is not a directory an empty list is returned
	 * @param parent has to be a directory
	 * @param filenameFilter is allowed to be null
	 * @return
	 */
	private static List<File> getAllSubFilesAndFoldersRecursive(File parent, FilenameFilter filenameFilter) {
		// The filter is applied at every level, so a subdirectory whose name it rejects is neither
		// returned nor descended into.
		File[] subFiles;
		if (filenameFilter != null) {
			subFiles = parent.listFiles(filenameFilter);
		} else {
			subFiles = parent.listFiles();
		}
		// listFiles returns null when parent is not a directory or cannot be read; both cases
		// become an empty result.
		if (subFiles == null) {
			subFiles = new File[0];
		}
		List<File> subFilesList = new ArrayList<File>();
		
		for (int i = 0; i < subFiles.length; i ++) {
			List<File> subSubFilesList = new ArrayList<File>();
			// A directory's contents are added before the directory itself, so a root holding
			// directory d with file f gives [d/f, d].
			if (subFiles[i].isDirectory()) {
				subSubFilesList = getAllSubFilesAndFoldersRecursive(subFiles[i], filenameFilter);
				subFilesList.addAll(subSubFilesList);
			}
			subFilesList.add(subFiles[i]);
		}
		return subFilesList;
	}
	
	/**
	 * if parent is directory the content is returned, if parent is not a directory an empty array is returned
	 * @param parent has to be a directory
	 * @return
	 */
	public static File[] getAllSubFilesAndFolders(File parent) {
		// Wraps the recursive listing with no filter and copies it into an array in the same
		// child-before-parent order.
		List<?> subFilesList = getAllSubFilesAndFoldersRecursive(parent, null);
		File[] subFiles = new File[subFilesList.size()];
		for (int i = 0; i < subFilesList.size(); i ++) {
			subFiles[i] = (File)subFilesList.get(i);
		}
		return subFiles;
	}
	/**
	 * @see EasyFile#getAllSubFilesAndFolders(File)
	 */
	public static File[] getAllSubFilesAndFolders(File parent, FilenameFilter filenameFilter) {
		// Filtered variant; names rejected by the filter cut off their whole subtree.
		List<?> subFilesList = getAllSubFilesAndFoldersRecursive(parent, filenameFilter);
		File[] subFiles = new File[subFilesList.size()];
		for (int i = 0; i < subFilesList.size(); i ++) {
			subFiles[i] = (File)subFilesList.get(i);
		}
		return subFiles;
	}	

	/**
	 * True if the name contains any of the eight characters backslash, slash, colon, star,
	 * question mark, less-than, greater-than or pipe; a null name throws NullPointerException.
	 */
	public static boolean doesFileNameContainsIllegalCharacters(String fileName) {
		return (fileName.indexOf('\\') >= 0
				||fileName.indexOf('/') >= 0
				||fileName.indexOf(':') >= 0
				||fileName.indexOf('*') >= 0
				||fileName.indexOf('?') >= 0
				||fileName.indexOf('<') >= 0
				||fileName.indexOf('>') >= 0
				||fileName.indexOf('|') >= 0);
	}
	/**
	 * Picks the largest unit whose rounded value is nonzero, rounding to the nearest whole unit at
	 * each step. 1536 bytes round to 0 GB and 0 MB but 2 KB, giving "2 KB"; 600000 bytes give "1
	 * MB", since 0.57 rounds up; 511 bytes give "511 bytes", since 0.499 KB rounds to 0; 512 bytes
	 * give "1 KB".
	 */
	public static String getBytesOrKBOrMBOrGBString(long sizeInBytes) {
		String s;

		long oneKBSize = 1024; 
		long oneMBSize = 1024*1024; 
		long oneGBSize = 1024*1024*1024;
		
		long sizeInGB = Math.round(sizeInBytes/(double)oneGBSize);
		if (sizeInGB > 0) s = sizeInGB + " GB";
		else {
			long sizeInMB = Math.round(sizeInBytes/(double)oneMBSize);
			if (sizeInMB > 0) s = sizeInMB + " MB";
			else {
				long sizeInKB = Math.round(sizeInBytes/(double)oneKBSize);
				if (sizeInKB > 0) s = sizeInKB + " KB";
				else {
					// Singular form only for exactly one byte; 0 bytes give "0 bytes".
					if (sizeInBytes == 1) s = sizeInBytes + " byte";
					else s = sizeInBytes + " bytes";
				}
			}
		}
		
		return s;
	}

	/**
	 * @return Linebreaks are not counted as a line
	 */
	public static int getNumberOfLines(String path) throws Exception {
		// Counts the lines returned by readLine, so "a\nb" and "a\nb\n" both give 2 and an empty
		// file gives 0.
		int rtn = 0;
		BufferedReader bf = null;
		try{
			bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
		} catch (Exception e) {
			throw new Exception("Could not open file '" + path + "'", e);
		}
		
		boolean finished = false;
		try{
			do{
				String actLine = bf.readLine();
				if (actLine == null) {
					bf.close();
					bf = null;
					finished = true;
				} else {
					rtn++;
				}
			} while (!finished);
		} catch (Exception e) {
			if (bf != null) {
				try{
					bf.close();
				}catch (Exception e2) {}
			}
			throw new Exception("Could not read from file '" + path + "'", e);
		}
		if (bf != null) {
			bf.close();
		}
		
		return rtn;
	}

	/**
	 * Recursion adds the ancestors of the parent before the parent, so the list runs from the
	 * outermost ancestor down, e.g. "/a/b/c.txt" gives ["/", "/a", "/a/b"]. getParentFile works on
	 * the path text only, so a relative path yields only the parents written in it.
	 */
	public static List<File> getAllParents(File file) {
		List<File> returnList = new ArrayList<File>();
		File parentFile = file.getParentFile();
		if (parentFile != null) {
			returnList.addAll(getAllParents(parentFile));
			returnList.add(parentFile);
		}
		return returnList;
	}
	
	/**
	 * @return Linebreaks are not counted as a line
	 */
	public static int getNumberOfLines(InputStream inputStream) throws Exception {
		// Closing bf closes the whole wrapper chain, so the caller's stream is closed once the
		// count is done.
		int rtn = 0;
		BufferedReader bf = null;
		try{
			bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(inputStream)));
		} catch (Exception e) {
			throw new Exception("Could not create buffered reader for input stream", e);
		}
		
		boolean finished = false;
		try{
			do{
				String actLine = bf.readLine();
				if (actLine == null) {
					bf.close();
					bf = null;
					finished = true;
				} else {
					rtn++;
				}
			} while (!finished);
		} catch (Exception e) {
			if (bf != null) {
				try{
					bf.close();
				}catch (Exception e2) {}
			}
			throw new Exception("Could not read from input stream", e);
		}
		if (bf != null) {
			bf.close();
		}
		
		return rtn;
	}	
	/**
	 * Appends "\n" after every line, and closing bf at the end also closes the caller's stream.
	 */
	public static String readLineInputStreamToString(InputStream inputStream) throws Exception {
	    StringBuffer result = null;
	    
	    BufferedReader bf = null;
	    
	    result = new StringBuffer();
	    bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(inputStream)));
	    
	    while(true) {
	        String actLine = bf.readLine();
		    if (actLine == null) {
		        break;
		    }
		    result.append(actLine);
		    result.append("\n");
	    }
	    bf.close();		
	    	    
	    return result.toString();
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; a path that does not exist is a no-op, and the first failed delete throws,
	 * leaving the remaining entries in place.
	 */
	public static void deleteTree(File file) throws Exception {
	    if (file.exists()) {
	    	if (file.isDirectory()) {
	    		File[] children = file.listFiles();
	    		if (children != null) {
		    		for (File child: children) {
		    			deleteTree(child);
		    		}
	    		}
	    	}
	    	if (!file.delete()) {
	    		throw new Exception("Could not delete file '" + file.getAbsolutePath() + "'");
	    	}
	    }
	}
	
	/**
	 * Copies in 2048-byte chunks until read returns -1; neither stream is flushed or closed here.
	 */
	public static void writeAll(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] data = new byte[2048];
		while (true) {
			int count = inputStream.read(data, 0, data.length);
			if (count == -1) break;
			outputStream.write(data, 0, count);
		}
	}

	/**
	 * Sorting by path puts "a" before "a/b", and reversing puts every entry ahead of the directory
	 * that contains it, so directories are already empty when their turn comes. Failed deletes are
	 * ignored, and rootDir itself is kept.
	 */
	public static void deleteAllSubFilesAndDirs(File rootDir) {
		List<File> files = new ArrayList<File>();
		for (File file: getAllSubFilesAndFolders(rootDir)) {
			files.add(file);
		}
		
		Collections.sort(files);
		
		Collections.reverse(files);
		
		for (File file: files) {
			file.delete();
		}
		
	}


	/**
	 * Reads to end of stream in 2048-byte chunks; the stream is closed only when
	 * closeStreamWhenDone is true.
	 */
	public static byte[] readAllStreamData(InputStream inputStream, boolean closeStreamWhenDone) throws Exception {
		if (inputStream == null) throw new Exception("input stream is null");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		while (true) {
			int count = inputStream.read(data, 0, data.length);
			if (count == -1) break;
			outputStream.write(data, 0, count);
		}
		
		if (closeStreamWhenDone) inputStream.close();
		
		return outputStream.toByteArray();
	}
	public static byte[] readAllStreamData(InputStream inputStream) throws Exception {
		// Leaves the caller's stream open.
		return readAllStreamData(inputStream, false);
	}

	/**
	 * Non-recursive: only regular files directly under parent whose names end with ending,
	 * compared case-sensitively. A null listing (parent is not a directory or cannot be read)
	 * gives an empty list; otherwise the array is handed to EasyUtil.toList.
	 */
	public static List<File> listFilesWithEnding(File parent, final String ending) throws Exception {
		File[] returnList = parent.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (!file.isFile()) return false;
				return file.getName().endsWith(ending);
			}
		});
		return returnList == null ? new ArrayList<File>():EasyUtil.toList(returnList);
	}

	
	/**
	 * Directories are always accepted; for other files the name must end with one of the endings,
	 * where ignoreCase also accepts a match after upper-casing both sides, so "A.TXT" passes
	 * ".txt".
	 */
	public static FileFilter createFileChooserFileFilter(final String description, final Collection<String> endings, final boolean ignoreCase) {
		return new FileFilter() {
			
			@Override
			public boolean accept(File file) {
        		boolean result = true;
        		if (!file.isDirectory()) {
        			result = false;
        			for (String ending: endings) {
        				if ((ignoreCase && (file.getName().toUpperCase().endsWith(ending.toUpperCase())))
        						||file.getName().endsWith(ending)) {
        					result = true;
        					break;
        				}
        			}
        		}
				return result;
			}
			
			public String getDescription() {
				return description;
			}
		};
	}

	/**
	 * With ignoreCase, "x.TXT" and ending ".txt" are left as they are, while without it the result
	 * is "x.TXT.txt". A changed result is built from the absolute path; an unchanged one is the
	 * original File object.
	 */
	public static File ensureEnding(File file, String ending, boolean ignoreCase) {
		File result = file;
		String fileName = file.getName(); 
		if ((!ignoreCase || (!fileName.toUpperCase().endsWith(ending.toUpperCase())))
				&& (!fileName.endsWith(ending))){
			result = new File(file.getAbsolutePath()+ending);
		}
		return result;
	}

	/**
	 * Tries a rename first and falls back to copy then delete. Returns null when either route
	 * succeeds, a message when the copy worked but the source could not be removed, and throws if
	 * the copy fails.
	 */
	public static String moveAndWarnOnProblems(File source, File dest) throws Exception {
		String result = null;
		if (!source.renameTo(dest)) {
			copy(source, dest);
			if (!source.delete()) {
				result = "Copied file from '" + source.getAbsolutePath() + "' to '" + dest.getAbsolutePath() + "', but could not remove file '" + source.getAbsolutePath()+"'";
			}
		}
		
		return result;
	}

	/**
	 * Non-recursive, and the test is on the name only, so directories with a matching name are
	 * returned too; a null listing gives an empty list.
	 */
	public static List<File> listFilesWithEndings(File file, final List<String> endings, final boolean ignoreCase) {
		File[] files = file.listFiles(new FilenameFilter() {
			
			// Built lazily on the first accept call and reused for the rest of this listing, so
			// each ending is upper-cased only once.
			private List<String> endingsUpperCase = null;
			@Override
			public boolean accept(File dir, String name) {
				boolean result = true;
				
				if (ignoreCase && (endingsUpperCase == null)) {
					endingsUpperCase = new ArrayList<String>();
					for (String ending: endings) {
						endingsUpperCase.add(ending.toUpperCase());
					}
				}
				if (ignoreCase) {
					for (String ending: endingsUpperCase) {
						if (name.toUpperCase().endsWith(ending)) return result;
					}
					result = false;
				} else {
					for (String ending: endings) {
						if (name.endsWith(ending)) return result;
					}
					result = false;
				}
				return result;
			}
		});
		return files == null ? new ArrayList<File>():EasyUtil.toList(files);
	}

	/**
	 * The finally block closes the writer even if the write fails; the file is created or
	 * truncated.
	 */
	public static void writeStringToFile(File file, String data) throws Exception {
		FileWriter fileWriter = null;
		
		try {
			fileWriter = new FileWriter(file);
			fileWriter.write(data, 0, data.length());
		} finally {
			if (fileWriter != null) {
				fileWriter.close();
			}
		}
	}

	public static String getFileExtension(File file) {
		// Uses only the name part, so dots in parent directory names are ignored.
		return getFileExtension(file.getName());
	}

	/**
	 * Text after the last dot: "a.tar.gz" gives "gz", "README" gives "", ".bashrc" gives "bashrc"
	 * and "a." gives "".
	 */
	public static String getFileExtension(String fileName) {
		int pos = fileName.lastIndexOf(".");
		return pos < 0 ? "" : fileName.substring(pos+1);
	}

	/**
	 * Same output as readLineFileToString(URL) but for a local path: every line, the last
	 * included, ends with "\n", and the finally block closes the reader even if reading fails.
	 */
	public static String readLineFileToStringWithLineBreaks(String path) throws Exception {
	    StringBuffer result = null;
	    
	    BufferedReader bf = null;
	    
	    result = new StringBuffer();
	    
	    try {
	    	bf = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
	    	
	    	while(true) {
	    		String actLine = bf.readLine();
	    		if (actLine == null) {
	    			break;
	    		}
	    		result.append(actLine);
	    		result.append("\n");
	    	}
	    } finally {
	    	if (bf != null) {
	    		bf.close();
	    	}
	    }
	    
	    return result.toString();
	}

	/**
	 * Replaces each listed character with a bracketed word; "[" and "]" are replaced too, so every
	 * "[" in the output begins one of these words. fileEnding is appended without escaping, so
	 * "a.b" with ".txt" gives "a[period]b.txt".
	 */
	public static String getFileNameWithEscapedCharacters(String fileName, String fileEnding) {
		StringBuffer returnStringBuf = new StringBuffer();
		for (char c: fileName.toCharArray()) {
			if (c == '[') {
				returnStringBuf.append("[openSquareBracket]");
			} else if (c == ']') {
				returnStringBuf.append("[closedSquareBracket]");
			} else if (c == '\\') {
				returnStringBuf.append("[backslash]");
			} else if (c == '/') {
				returnStringBuf.append("[slash]");
			} else if (c == '%') {
				returnStringBuf.append("[percent]");
			} else if (c == ':') {
				returnStringBuf.append("[column]");
			} else if (c == '<') {
				returnStringBuf.append("[less]");
			} else if (c == '>') {
				returnStringBuf.append("[greater]");
			} else if (c == '?') {
				returnStringBuf.append("[questionMark]");
			} else if (c == '!') {
				returnStringBuf.append("[exclamationMark]");
			} else if (c == '.') {
				returnStringBuf.append("[period]");	
			} else if (c == '{') {
				returnStringBuf.append("[openCurleyBarcket]");	
			} else if (c == '}') {
				returnStringBuf.append("[closedCurleyBarcket]");	
			} else if (c == '=') {
				returnStringBuf.append("[equals]");
			} else if (c == '\"') {
				returnStringBuf.append("[doubleQuote]");
			} else if (c == '\'') {
				returnStringBuf.append("[singleQuote]");
			} else if (c == ';') {
				returnStringBuf.append("[semicolon]");
			} else if (c == ',') {
				returnStringBuf.append("[comma]");
			} else if (c == '*') {
				returnStringBuf.append("[star]");
			} else if (c == '|') {
				returnStringBuf.append("[pipe]");
			} else if (c == '#') {
				returnStringBuf.append("[number]");
			} else {
				returnStringBuf.append(c);
			}
		}
		
		return returnStringBuf.toString() + fileEnding;
	}
}
