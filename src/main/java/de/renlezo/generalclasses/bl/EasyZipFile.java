/*
 * Writes files and folders into a zip archive at a chosen deflate level, extracts archives into a
 * folder, counts entries, and reads text from one entry. The zip overloads all lead into zipFiles,
 * which names each entry by its path relative to a root folder. The File-based unzip opens a
 * stream and hands it to the stream-based variant. getZipEntryInputStream scans for an entry by
 * name and leaves the stream positioned on that entry's data, which the line-counting and
 * first-line readers then consume and close.
 */
package de.renlezo.generalclasses.bl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Contains some methods that are usually more difficult than the other methods in java.util.zip.*.
 */
public class EasyZipFile {
	/**
	 * Level 9, the strongest deflate setting, used by every overload that takes no level.
	 */
	private static int DEFAULT_COMPRESSION_LEVEL = Deflater.BEST_COMPRESSION;

	public static void zipFolder(File sourceFolder, File destFile) throws Exception {
		zipFolder(sourceFolder, destFile, DEFAULT_COMPRESSION_LEVEL);
	}
	
	/**
	 * Collects everything below sourceFolder and zips it relative to sourceFolder itself, so the
	 * folder's own name does not appear in the entry paths.
	 */
	public static void zipFolder(File sourceFolder, File destFile, int compressionLevel) throws Exception {
		System.out.println("<DB>EasyZipFile.java.zipFolder:sourceFolder = '" + sourceFolder.getAbsolutePath() + ", destFile = '" + destFile.getAbsolutePath() + ", compressionLevel = " + compressionLevel);
		List<File> fileList = new ArrayList<File>();
		File[] fileArray;
		try {
			fileArray = EasyFile.getAllSubFilesAndFolders(sourceFolder);
		} catch (Exception e){
			throw new Exception("Could not get sub files and folders of folder '" + sourceFolder + "'", e);
		}
		for (File file : fileArray){
			fileList.add(file);
		}
		try {
			zipFiles(sourceFolder, fileList, destFile, compressionLevel);
		} catch (Exception e){
			throw new Exception("Error during zipping file.", e);
		}
	}
	
	/**
	 * Single-file case of zipFiles; the entry name is still computed relative to rootFolder.
	 */
	public static void zipFile(File rootFolder, File sourceFile, File destFile, int compressionLevel) throws Exception {
		List<File> sourceFiles = new ArrayList<File>();
		sourceFiles.add(sourceFile);
		zipFiles(rootFolder, sourceFiles, destFile, compressionLevel);
	}
	
	public static void zipFile(File rootFolder, File sourceFile, File destFile) throws Exception {
		zipFile(rootFolder, sourceFile, destFile, DEFAULT_COMPRESSION_LEVEL);
	}
	
	public static void zipFiles(File rootFolder, List<File> sourceFiles, File destFile) throws Exception {
		zipFiles(rootFolder, sourceFiles, destFile, DEFAULT_COMPRESSION_LEVEL);
	}
	
	public static void appendFilesToArchive(File rootFolder, List<File> sourceFiles, File destFile, File tempFolder, int compressionLevel) throws Exception {
		throw new Exception("Not implemented, yet!");
	}
	
	/**
	 * Writes destFile from scratch, since FileOutputStream truncates an existing file, and adds
	 * one entry per list element in list order; any failure after opening deletes the partial
	 * archive and rethrows it wrapped.
	 */
	public static void zipFiles(File rootFolder, List<File> sourceFiles, File destFile, int compressionLevel) throws Exception {
		System.out.println("<DB>EasyZipFile.java.zipFiles:1");
		String rootFilePathString;
		
		// With no root folder the prefix is empty, so only the first character of each absolute
		// path is cut, e.g. /home/u/x.txt becomes home/u/x.txt.
		rootFilePathString = "";
		if (rootFolder != null){
			rootFilePathString = rootFolder.getAbsolutePath();
		}
		
		if (destFile.isDirectory()){
			throw new Exception("The destination file '" + destFile.getAbsolutePath() + "' is a directory.");
		}
		
		// Valid levels run from 0 (no compression) to 9, and they are checked before the file is
		// created so a bad level leaves no file behind.
		if (compressionLevel < 0){
			throw new Exception("compressionLevel may not be < 0!");
		}
		
		if (compressionLevel > Deflater.BEST_COMPRESSION){
			throw new Exception("compressionLevel may not be > 9!");
		}
		
		ZipOutputStream out = null;
		try {
			System.out.println("<DB>EasyZipFile.java.zipFiles:2");
			try {
				System.out.println("<DB>EasyZipFile.java.zipFiles:creating outputstream: destfile = '" + destFile.getAbsolutePath() + "'");
				out = new ZipOutputStream(new FileOutputStream(destFile));
				System.out.println("<DB>EasyZipFile.java.zipFiles:creating outputstream:done");
			} catch (FileNotFoundException e) {
				throw new Exception("Cannot create file '" + destFile.getAbsolutePath() + "'", e);
			}
			System.out.println("<DB>EasyZipFile.java.zipFiles:3");
			byte[] buffer;
			try {
				out.setLevel(compressionLevel);
			} catch (IllegalArgumentException e){
				destFile.delete();
				throw new Exception("Illegal compression level: " + compressionLevel, e);
			}
			buffer = new byte[1024];
			System.out.println("<DB>EasyZipFile.java.zipFiles:entering for-loop");
			for (int i = 0; i < sourceFiles.size(); i++){
				System.out.println("<DB>EasyZipFile.java.zipFiles: accessing (#" + i + ")");
				File currentFile = sourceFiles.get(i);
				System.out.println("<DB>EasyZipFile.java.zipFiles:getting path. currentFilePath'" + currentFile.getAbsolutePath() + "' rootFilePathString = '" + rootFilePathString + "'");
				// The prefix is cut by length only, so each file's absolute path must start with
				// the root path plus one separator; e.g. root /a/src and file /a/src/d/f.txt give
				// d/f.txt. Platform separators become '/' because zip entry names use forward
				// slashes.
				String path = currentFile.getAbsolutePath().substring(rootFilePathString.length() + 1).replace(File.separatorChar, '/');
				System.out.println("<DB>EasyZipFile.java.zipFiles:zipping file '" + path + "' start (#" + i + ")");
				if (currentFile.isFile()){
					FileInputStream input;
					try {
						input = new FileInputStream(currentFile);
					} catch (FileNotFoundException e) {
						throw new Exception("Cannot find file '" + currentFile.getAbsolutePath() + "'");
					}
					ZipEntry zipEntry = new ZipEntry(path);
					try {
						out.putNextEntry(zipEntry);
						// Copies in chunks of at most 1024 bytes and stops as soon as available()
						// reports 0.
						while (true) {
							int available = input.available();
							if (available == 0){
								break;
							}
							byte[] buffer2 = new byte[available<buffer.length?available:buffer.length];
							input.read(buffer2);
							out.write(buffer2);
						}
						out.closeEntry();
					} finally {
						input.close();
					}
				} else {
					// A trailing slash marks the entry as a directory; it carries no data, and the
					// next putNextEntry or finish closes it.
					path+="/";
					ZipEntry zipEntry = new ZipEntry(path);
					out.putNextEntry(zipEntry);
				}
			}
			// finish writes the central directory; closing inside the try means that a close error
			// also deletes the archive.
			out.finish();
			out.close();
		} catch (Exception e){
			// Close errors are ignored here so that the original exception is the one rethrown.
			if (out != null){
				try {
					out.close();
				} catch (Exception e2){
				}
			}
			destFile.delete();
			throw new Exception(e);
		}
	}
	
	/**
	 * Walks all entries once; with ignoreDirectories set, entries whose names end in '/' are not
	 * counted.
	 */
	public static int getNumberOfEntries(File sourceFile, boolean ignoreDirectories) throws Exception {
		ZipInputStream zis = null;
		try {
			int result = 0;
			FileInputStream fis;
			try {
				fis = new FileInputStream(sourceFile);
			} catch (Exception e){
				throw e;
			}
	        zis = new ZipInputStream(new BufferedInputStream(fis));
	        ZipEntry entry;
	        while((entry = zis.getNextEntry()) != null) {
	            if ((!ignoreDirectories) || (!entry.isDirectory())){
	            	result++;
		        }
	        }
	        
		    zis.close();
	        // Set to null so the finally block does not close the stream a second time.
	        zis = null;
	        
	        return result;
	        
		} finally {
			//make sure the input stream is closed
			if (zis != null){
				zis.close();
			}
		}
	}
	
	/**
	 * Opens the archive file, delegates to the stream variant, and closes the file stream in every
	 * case, ignoring close errors.
	 */
	public static void unzipArchive(File sourceFile, File destFolder) throws Exception {
		if (!sourceFile.isFile()){
			throw new Exception("'"+sourceFile.getAbsolutePath()+"' is not a file.");
		}

		FileInputStream fis = null;
		try {
			try {
				fis = new FileInputStream(sourceFile);
			} catch (Exception e){
				throw new Exception("Error while unzipping file '" + sourceFile.getAbsolutePath() + "' to '" + destFolder.getAbsolutePath() + "'", e);
			}
			unzipArchive(fis, destFolder);
		} finally {
			//make sure the input stream is closed
			if (fis != null){
				try {
					fis.close();
				} catch (Exception e){
				}
			}
		}
	}
	
	/**
	 * Extracts every entry under destFolder and creates missing folders as needed; the zip stream
	 * is closed here, which also closes the stream passed in.
	 */
	public static void unzipArchive(InputStream fis, File destFolder) throws Exception {
		if (destFolder.isFile()){
			throw new Exception("'"+destFolder.getAbsolutePath()+"' is a file.");
		}
		
		BufferedOutputStream dest = null;
		ZipInputStream zis = null;
		try {
	        CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
	        zis = new ZipInputStream(new BufferedInputStream(checksum));
	        ZipEntry entry;
	        int count;
	        // A 20480-byte buffer, used both for reading entry data and as the output buffer size.
	        final int length = 10 * 2048;
	        byte data[] = new byte[length];
	        String destFolderPath = destFolder.getCanonicalPath();
	        while((entry = zis.getNextEntry()) != null) {
	        	File destFile = new File(destFolder, entry.getName());
	        	//reject entries that would be written outside of the destination folder
	        	String destFilePath = destFile.getCanonicalPath();
	        	// Canonical paths resolve '..', so an entry like ../x.txt under /out maps to
	        	// /x.txt and is rejected; requiring the separator stops /out2 from passing as a
	        	// child of /out.
	        	if ((!destFilePath.equals(destFolderPath)) && (!destFilePath.startsWith(destFolderPath + File.separator))){
	        		throw new Exception("Zip entry '" + entry.getName() + "' is outside of the destination folder");
	        	}
	        	if (entry.isDirectory()){
	        		destFile.mkdirs();
	        	} else {
	        		destFile.getParentFile().mkdirs();
		            FileOutputStream fos = new FileOutputStream(destFile);
		            dest = new BufferedOutputStream(fos, length);
		            // read returns -1 at the end of the current entry, not of the whole archive,
		            // so each file gets only its own bytes.
		            while ((count = zis.read(data, 0, length)) != -1) {
		                dest.write(data, 0, count);
		            }
		            dest.flush();
		            dest.close();
	        	}
	        }
	        
		    zis.close();
	        zis = null;
	        
		} catch (Exception e){
			//make sure the streams are closed
			if (dest != null){
				try {
					dest.flush();
					dest.close();
				} catch (Exception e2){
				}
			}
			if (zis != null){
				try {
					zis.close();
				} catch (Exception e2){
				}
			}
			// This also wraps the path-check rejection, so an unsafe entry aborts extraction and
			// leaves any files already written in place.
			throw new Exception("Error while unzipping stream to '" + destFolder.getAbsolutePath() + "'", e);
		}
	}
	
	/**
	 * Returns a stream positioned at the data of the first entry whose name equals path exactly,
	 * or null when none matches; the caller must close a non-null result. Names are compared as
	 * stored, so folders are written with '/'.
	 */
	public static ZipInputStream getZipEntryInputStream(File file, String path) throws Exception {
		if (file == null){
			throw new Exception("Parameter file may not be null");
		}
		if (path == null){
			throw new Exception("Parameter path may not be null");
		}
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(file));
		ZipEntry zipEntry;
		try {
			zipEntry = inputStream.getNextEntry();
			while (zipEntry != null){
				if (zipEntry.getName().equals(path)){
					break;
				}
				zipEntry = inputStream.getNextEntry();
			}
		} catch (Exception e){
			inputStream.close();
			throw e;
		}
		if (zipEntry == null){
			inputStream.close();
			inputStream = null;
		}
		return inputStream;
	}

	/**
	 * Counts the text lines of one entry with readLine, using the platform default charset;
	 * reading stops at the end of that entry. A missing entry raises an exception.
	 */
	public static int getNumberOfLines(File path, String zipFileZipEntryPath) throws Exception {
		ZipInputStream inputStream = getZipEntryInputStream(path, zipFileZipEntryPath);
		if (inputStream == null){
			throw new Exception("Could not read file path '" + zipFileZipEntryPath + "' in zip file '"+path.getAbsolutePath()+"'");
		}
		String str;
        int numberOfLines = 0;
        BufferedReader reader;
        boolean done;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			done = false;
		} catch (Exception e) {
			throw new Exception("Could not open file '" + path.getAbsolutePath() + "'", e);
		}
		try {
			while (!done){
	            str = reader.readLine();
	            if (str != null){
	            	numberOfLines++;
	            } else {
	            	reader.close();
	            	// Set to null so the close after the loop is skipped.
	            	reader = null;
	            	done = true;
	            }
			}
		} catch (Exception e) {
			//make sure the reader is closed
			if (reader != null){
				try {
					reader.close();
				} catch (Exception e2){
				}
			}
			throw new Exception("Could not read from file '" + path + "'", e);
		}
		if (reader != null){
			reader.close();
		}
		return numberOfLines;
	}
	
	/**
	 * Returns the entry's first line, or an empty string when the entry has no data.
	 */
	public static String readFirstLineFromFileToString(File path, String zipFileZipEntryPath) throws Exception {
		if (path == null){
			throw new Exception("Parameter path may not be null");
		}
		if (zipFileZipEntryPath == null){
			throw new Exception("Parameter zipFileZipEntryPath may not be null");
		}
		ZipInputStream inputStream = getZipEntryInputStream(path, zipFileZipEntryPath);
		if (inputStream == null){
			throw new Exception("Could not read file path '" + zipFileZipEntryPath + "' in zip file '"+path.getAbsolutePath()+"'");
		}
		
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String result = reader.readLine();
        reader.close();
		if (result == null){
			result = "";
		}
		return result;
	}
	
	
}
