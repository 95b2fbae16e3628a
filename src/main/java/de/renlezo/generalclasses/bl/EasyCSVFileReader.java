/*
 * Reads a delimited text file, either a plain file or an entry inside a zip archive, row by row
 * after a header line whose names define the columns. Every public constructor delegates to the
 * private one, which opens the stream, skips to the header line and builds the name list and the
 * name-to-index map. Each next() call reads one logical record, joining physical lines when a
 * qualified value spans line breaks, and splits it into the current row's raw values. The typed
 * getters read from that row by index or by name, stripping the qualifier and converting, so
 * next() must have returned true before a getter is used; close() releases the stream.
 */
package de.renlezo.generalclasses.bl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyCSVFileReader{
	
	/**
	 * Keys of the map returned by getDate; DateAndTimeData and TimeData play the same role for
	 * getDateAndTime and getTime.
	 */
	public enum DateData{
		DAY, MONTH, YEAR
	};
	public enum DateAndTimeData{
		DAY, MONTH, YEAR, HOUR, MINUTE, SECOND, MILLISECOND
	};
	public enum TimeData{
		HOUR, MINUTE, SECOND, MILLISECOND
	};
	
	/**
	 * Header names in file order; their positions are the column indices every getter uses, and
	 * their count limits how many values next() stores per row.
	 */
	private List<String> columnNames = new ArrayList<String>();
	/**
	 * Built once from columnNames; for duplicate names the later position overwrites the earlier,
	 * so lookup by name yields the last column with that name.
	 */
	private Map<String, Integer> columnNamesMap = new HashMap<String, Integer>();
	/**
	 * Filled by next() when a value opens with a qualifier but no closing qualifier follows on the
	 * logical line.
	 */
	private List<String> warnings = new ArrayList<String>();

	/**
	 * These defaults are overwritten by the private constructor; a null qualifier becomes the
	 * empty string, which switches next() and getString to their unqualified behaviour.
	 */
	private String valueQualifier = "\"";
	private String separator = ",";
	private boolean valueQualifierUsedInColumnNames = false;
	
	/**
	 * Opened in the private constructor and left positioned just after the header line; each
	 * next() call advances it.
	 */
	private BufferedReader inputStreamReader = null;
	
	/**
	 * Last logical record read, including continuation lines joined with "\n"; set to null once
	 * the stream ends or the row limit is reached.
	 */
	private String currentLine = "";
	/**
	 * Counts physical lines consumed after the header, so each continuation line joined into a
	 * record adds one; getCurrentRow returns it.
	 */
	private int currentLineNumber = 0;
	
	//">=1"
	private int firstLineOfDataAndColumnNames = 0;
	
	private boolean lineBreaksInDataEnclosedWithValueQualifierAllowed = true;
	
	//In file: >= firstLineOfDataAndColumnNames+1
	private List<String> currentLineData = null;
	
	/**
	 * Null means no limit; otherwise the number of physical data lines next() may consume before
	 * it reports the end.
	 */
	private Long maximumLineNumber = null;
	
	/**
	 * Built from the constructor's patterns; the same instances are reused by every date and time
	 * getter on this reader.
	 */
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateAndTimeFormat;
	/**
	 * Null selects the plain file at filePath; otherwise the entry with this path inside the zip
	 * archive at filePath is read.
	 */
	private String zipFileZipEntryPath;
	
	/**
	 * Text that getDouble, getDoubleOrNull and getFloat replace with "." before parsing; most
	 * constructors pass ".".
	 */
	private String decimalSeparator;
	private File filePath;

	//lastRowsToSkip > 0: the given number of rows at the end of the file is not read as data
	private EasyCSVFileReader(File path, String zipFileZipEntryPath, String separator, String valueQualifier, boolean valueQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames, String dateFormat, String timeFormat, String dateAndTimeFormat, boolean lineBreaksInDataEnclosedWithValueQualifierAllowed, String decimalSeparator, int lastRowsToSkip) throws Exception{
		// A header line number of 0 or below is rejected before any file is touched.
		if (firstLineOfDataAndColumnNames <= 0){
			throw new Exception("firstLineOfDataAndColumnNames must be 1 or higher!");
		}
		// SimpleDateFormat rejects a malformed pattern with an IllegalArgumentException at this
		// point, before the file is opened.
		this.dateFormat = new SimpleDateFormat(dateFormat);
		this.timeFormat = new SimpleDateFormat(timeFormat);
		this.dateAndTimeFormat = new SimpleDateFormat(dateAndTimeFormat);
		this.filePath = path;
		
		this.zipFileZipEntryPath = zipFileZipEntryPath;
		this.separator = separator;
		if (valueQualifier != null){
			this.valueQualifier = valueQualifier;
		}else{
			this.valueQualifier = "";
		}
		this.valueQualifierUsedInColumnNames = valueQualifierUsedInColumnNames;
		
		this.firstLineOfDataAndColumnNames = firstLineOfDataAndColumnNames;

		this.lineBreaksInDataEnclosedWithValueQualifierAllowed = lineBreaksInDataEnclosedWithValueQualifierAllowed;
		
		this.decimalSeparator = decimalSeparator;
		
		this.decimalSeparator = decimalSeparator;
		
		if (lastRowsToSkip > 0){
			int totalNumberOfLines;
			if (zipFileZipEntryPath == null){
				try {
					totalNumberOfLines = EasyFile.getNumberOfLines(filePath.getAbsolutePath());
				} catch (Exception e) {
					throw new Exception("Could not get number of lines from file '" + filePath + "'", e);
				}
			}else{
				try {
					totalNumberOfLines = EasyZipFile.getNumberOfLines(filePath, zipFileZipEntryPath);
				} catch (Exception e) {
					throw new Exception("Could not get number of lines from zip file '" + filePath.getAbsolutePath() + "'", e);
				}
			}
			this.maximumLineNumber = new Long(totalNumberOfLines - firstLineOfDataAndColumnNames - lastRowsToSkip);
		}else{
			this.maximumLineNumber = null;
		}
		
		// Opened after the count, so reading starts again from the first line of the file or
		// entry.
		if (zipFileZipEntryPath == null){
			try {
				 inputStreamReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(path))));
			} catch (Exception e) {
				throw new Exception("Could not open file '" + path.getAbsolutePath(), e);
			}
		}else{
			try {
				inputStreamReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(EasyZipFile.getZipEntryInputStream(filePath, zipFileZipEntryPath))));
			} catch (Exception e) {
				throw new Exception("Could not get number of lines from zip file '" + filePath.getAbsolutePath() + "'", e);
			}
		}

		try {
			// Discards the lines above the header; with a header line of 1 the loop body does not
			// run.
			for (int i = 0; i < firstLineOfDataAndColumnNames-1; i++){
				inputStreamReader.readLine();
			}
			String line = inputStreamReader.readLine();
			if (line == null){
				throw new Exception("The file '" + path.getAbsolutePath() + "' contains no heading line");
			}
			
			// The header is parsed before the map is built from it, so the map matches the list.
			readColumnNames(line);
			
			buildColumnNamesMap();
		} catch (Exception e) {
			try {
				inputStreamReader.close();
			} catch (Exception closeException) {
			}
			throw e;
		}
		
	}
	
	public EasyCSVFileReader(File path) throws Exception{
		this(path, ",", "\"", true, 1);
	}
	
	public EasyCSVFileReader(File path, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames, String dateFormat, String timeFormat, String dateAndTimeFormat) throws Exception{
		this(path, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, dateFormat, timeFormat, dateAndTimeFormat, true);
	}

	public EasyCSVFileReader(File file, String zipFileZipEntryPath, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames, String dateFormat, String timeFormat, String dateAndTimeFormat) throws Exception{
		this(file, zipFileZipEntryPath, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, dateFormat, timeFormat, dateAndTimeFormat, true);
	}

	/**
	 * Plain-file chain: passes "." as decimal separator and no rows to skip, and the next
	 * constructor adds a null zip entry path.
	 */
	public EasyCSVFileReader(File path, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames, String dateFormat, String timeFormat, String dateAndTimeFormat, boolean lineBreaksInDataEnclosedWithValueQualifierAllowed) throws Exception{
		this(path, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, dateFormat,
				timeFormat, dateAndTimeFormat, lineBreaksInDataEnclosedWithValueQualifierAllowed, ".", 0);
	}
	
	/**
	 * Zip chain with the same decimal separator and skip defaults.
	 */
	public EasyCSVFileReader(File path, String zipFileZipEntryPath, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames, String dateFormat, String timeFormat, String dateAndTimeFormat, boolean lineBreaksInDataEnclosedWithValueQualifierAllowed) throws Exception{
		this(path, zipFileZipEntryPath, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, dateFormat,
				timeFormat, dateAndTimeFormat, lineBreaksInDataEnclosedWithValueQualifierAllowed, ".", 0);
	}
	
	public EasyCSVFileReader(File path, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames, String dateFormat, String timeFormat, String dateAndTimeFormat, boolean lineBreaksInDataEnclosedWithValueQualifierAllowed, String decimalSeparator, int lastRowsToSkip) throws Exception{
		this(path, null, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, dateFormat,
				timeFormat, dateAndTimeFormat, lineBreaksInDataEnclosedWithValueQualifierAllowed, decimalSeparator, lastRowsToSkip);
	}
	
	/**
	 * Supplies the patterns dd.MM.yyyy, HH:mm:ss and dd.MM.yyyy HH:mm:ss.
	 */
	public EasyCSVFileReader(File path, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames) throws Exception{
		this(path, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, "dd.MM.yyyy", "HH:mm:ss", "dd.MM.yyyy HH:mm:ss");
	}
	
	public EasyCSVFileReader(File file, String zipFileZipEntryPath, String separator, String stringQualifier, boolean stringQualifierUsedInColumnNames, int firstLineOfDataAndColumnNames) throws Exception{
		this(file, zipFileZipEntryPath, separator, stringQualifier, stringQualifierUsedInColumnNames, firstLineOfDataAndColumnNames, "dd.MM.yyyy", "HH:mm:ss", "dd.MM.yyyy HH:mm:ss");
	}
	
	public int getNumberOfDataLines() throws Exception{
		int totalNumberOfLines;
		if (zipFileZipEntryPath == null){
			try {
				totalNumberOfLines = EasyFile.getNumberOfLines(this.filePath.getAbsolutePath());
			} catch (Exception e) {
				throw new Exception("Could not get number of lines from file '" + this.filePath + "'", e);
			}
		}else{
			try {
				totalNumberOfLines = EasyZipFile.getNumberOfLines(filePath, zipFileZipEntryPath);
			} catch (Exception e) {
				throw new Exception("Could not get number of lines from zip file '" + filePath.getAbsolutePath() + "'", e);
			}
		}
		return totalNumberOfLines - this.firstLineOfDataAndColumnNames;
	}
	
	/**
	 * The position i of each name becomes its column index.
	 */
	private void buildColumnNamesMap(){
		for (int i = 0; i < columnNames.size(); i++){
			columnNamesMap.put(columnNames.get(i), new Integer(i));
		}
	}
	/**
	 * Returns 0 before the first next() and 1 after a first single-line record.
	 */
	public int getCurrentRow(){
		return currentLineNumber;
	} 
	
	/**
	 * After this, next() fails with the wrapped read error, since the reader cannot be reopened.
	 */
	public void close() throws Exception{
		if (inputStreamReader != null){
			try {
				inputStreamReader.close();
			} catch (Exception e) {
				throw new Exception("Could not close input stream", e);
			}
		}
	}
	
	/**
	 * Closes the stream if the object is collected without close(); a failure is only printed.
	 */
	@Override
	public void finalize(){
		try {
			close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Qualified mode: each name is the text between a qualifier and the next one, so a separator
	 * inside quotes stays in the name; parsing resumes at the first separator after the closing
	 * qualifier, and a name without qualifiers is passed over by the next qualifier search.
	 * Example: "Id","Last, First" yields Id and Last, First.
	 */
	private void readColumnNames(String line){
		if (line.length() == 0){
			return;
		}
		int startPos = 0;
		int endPos;
		
		boolean done = false;
		if (this.valueQualifierUsedInColumnNames && valueQualifier.length() > 0){
			
			do{
				if (done){
					return;
				}
				startPos = line.indexOf(valueQualifier, startPos);
				if (startPos < 0){
					return;
				}
				endPos = line.indexOf(valueQualifier, startPos+1);
				if (endPos < 0){
					return;
				}
				columnNames.add( line.substring(startPos + 1, endPos));		
				startPos = line.indexOf(separator, endPos+1);
				
				if (startPos < 0){
					done = true;
				}
				
			}while(true);

		}else{
			// Unqualified mode splits at each separator and trims, so "a, b,,c" gives a, b, an
			// empty name and c.
			do{
				if (done){
					return;
				}
				
				endPos = line.indexOf(separator, startPos);
				// The last piece is kept only when it is not blank, and the check further down
				// returns once a separator ends the line, so "a,b," gives only a and b.
				if (endPos < 0){
					
					// endPos is negative here, so this yields the line length.
					endPos = Math.max(endPos, line.length());
					if (endPos > startPos){
						String stringToAdd = line.substring(startPos, endPos).trim();
						if (stringToAdd.length() > 0){
							columnNames.add(stringToAdd);
						}
					}
					return;
				}
				columnNames.add(line.substring(startPos, endPos).trim());
			
				startPos = endPos + 1;
				
				
				if (startPos >= line.length()){
					return;
				}
				
			}while(true);
			
		}
	}
	
	/**
	 * Returns a copy, so callers cannot change the reader's column list.
	 */
	public List<String> getColumnNames(){
		return new ArrayList<String>(columnNames);
	}
	
	public String getColumnName(int index) throws IndexOutOfBoundsException{
		if (index < 0){
			throw new IndexOutOfBoundsException("Index < 0: " + index);
		}
		if (index >= columnNames.size()){
			throw new IndexOutOfBoundsException("Index < maximum (" + columnNames.size() + "), index = " + index);
		}
		return columnNames.get(index);
	}
	
	/**
	 * Matching is exact, including case and any spaces that were inside qualifiers; an unknown
	 * name throws with the list of known names.
	 */
	public int getColumnIndex(String columnName) throws Exception{
		Integer index = columnNamesMap.get(columnName);
		if (index == null){
			throw new Exception("There is not such column name: '" + columnName + "' (Possible columns: " + EasyUtil.toString(columnNamesMap.keySet(), "'", "'", ","));
		}
		return index.intValue();
	}
	
	/**
	 * Returns false only when the stream is exhausted or the row limit is reached; an empty line
	 * returns true with no values, so every column of it counts as null in isNull. Stored values
	 * are trimmed but keep their qualifiers, and with a non-empty header, fields beyond its column
	 * count are not stored.
	 */
	public boolean next() throws Exception{
		boolean result = true;
		int startPos;
		int endPos;
		// A fresh list is made on every call, including the last one returning false, so the
		// previous row's values are gone afterwards.
		currentLineData = new ArrayList<String>();
		startPos = 0;
		boolean done = false;
		try{
			this.currentLine = inputStreamReader.readLine();
			
			// The limit is checked before the increment: with a limit of 97, the 98th call sees 97
			// and ends the data.
			if (maximumLineNumber != null){
				if (currentLineNumber >= maximumLineNumber.longValue()){
					this.currentLine = null;
				}
			}
			currentLineNumber += 1;
			
			// an odd number of qualifiers means a value continues on the following line(s)
			if (lineBreaksInDataEnclosedWithValueQualifierAllowed && valueQualifier != null && valueQualifier.length() > 0 && EasyUtil.countOccurences(this.currentLine, valueQualifier) % 2 == 1){
				System.out.println("<DB>EasyCSVFileReader.java.next>Line break in item found at line #" + (currentLineNumber-1) + "(>>"+this.currentLine+"<<)");
				
				// Physical lines are joined with "\n" into one logical line. Joining stops at the
				// first appended line whose own qualifier count is odd (it closes the value).
				while(true){
					// Example: 1,"first followed by second",2 becomes 1,"first\nsecond",2, while a
					// continuation line without a qualifier is appended and joining goes on. The
					// row limit is not checked for appended lines.
					String nextLine = inputStreamReader.readLine();
					if (nextLine == null){
						break;
					}
					this.currentLine += "\n" + nextLine;
					// Each appended line counts toward currentLineNumber, so getCurrentRow reports
					// the last physical line used.
					currentLineNumber += 1;
					System.out.println("<DB>EasyCSVFileReader.java.next>read next line until no more line breaks at line #" + (currentLineNumber-1) + "(>>"+nextLine+"<<)");
					
					if (EasyUtil.countOccurences(nextLine, valueQualifier) % 2 == 1){
						break;
					}
				}
			}
		}catch(Exception e){
			throw new Exception("Could not read line" , e);
		}
		if (this.currentLine == null){
			result = false;
		}else{
			if (this.currentLine.length() == 0){
			}else{
				// Qualified mode: each field is found by comparing the positions of the next
				// separator and the next qualifier from startPos.
				if (valueQualifier.length() > 0){
					int posOfNextSeparator;
					int posOfNextStringQualifier;

					do{
						if (done){
							return result;
						}
						posOfNextSeparator = this.currentLine.indexOf(separator, startPos);
						posOfNextStringQualifier = this.currentLine.indexOf(valueQualifier, startPos);
						if (startPos >= this.currentLine.length()){
							return result;
						}
							
						// Neither a separator nor a qualifier remains, so the rest of the line is
						// the last field.
						if (posOfNextSeparator < 0 && posOfNextStringQualifier < 0){
							endPos = this.currentLine.length();
							
						}else if ( startPos == posOfNextSeparator ){
							endPos = startPos;

						}else if (posOfNextSeparator < 0 || ( posOfNextSeparator >= 0 && posOfNextStringQualifier >= 0 && posOfNextStringQualifier < posOfNextSeparator)){
							
							posOfNextStringQualifier = this.currentLine.indexOf(valueQualifier, posOfNextStringQualifier + 1);
							// Without a closing qualifier the record ends here: a warning is
							// recorded, the values found so far remain and true is returned.
							if (posOfNextStringQualifier < 0 ){
								warnings.add("String ended on line #" + currentLineNumber);
								return result;
							}
							endPos = this.currentLine.indexOf(separator, posOfNextStringQualifier+1);
						}else{
							// Unquoted field: posOfNextSeparator lies beyond startPos here, so
							// this finds that same separator.
							endPos = this.currentLine.indexOf(separator, startPos+1);
						}
						// No separator follows this field, so it is the last one.
						if (endPos < 0){
							endPos = this.currentLine.length();
							done = true;
						}
						// Trace for "a,b",12, with three header columns: "a,b" in quotes and 12
						// are stored, then startPos reaches the line end and the method returns,
						// so the empty third field is not stored; isNull reports it as null and
						// the typed getters throw for it.
						currentLineData.add(this.currentLine.substring(startPos, endPos).trim());
					
						startPos = endPos + 1;
					}while (currentLineData.size() < this.columnNames.size());					
				
				}else{
					//No qualifier case
					do{
						if (done){
							return result;
						}
										
						if (startPos >= this.currentLine.length()){
							return result;
						}
						endPos = this.currentLine.indexOf(separator, startPos);
						
						if (endPos < 0){
							endPos = this.currentLine.length();
							String stringToAdd = this.currentLine.substring(startPos, endPos).trim();
							currentLineData.add(stringToAdd);
							
						
							return result;
							
						}else{
							currentLineData.add(this.currentLine.substring(startPos, endPos).trim());
						} 
						startPos = endPos + 1;
					}while (currentLineData.size() < this.columnNames.size());
				
				}
			}
		}
		return result;
	}
	
	/**
	 * Lookups by name resolve the index first and wrap any failure with the column name and line
	 * number.
	 */
	public String getString(String columnName) throws Exception{
		try{
			return getString(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get string for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	
	public Boolean getBoolean(String columnName) throws Exception{
		try{
			return getBoolean(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get boolean for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	
	/**
	 * True for "true", "t", "yes" and "y" in any case and for exactly "1"; any other value,
	 * including an empty one or "0", is false. The qualifier is stripped but the inside is not
	 * trimmed, so a quoted " yes " is false.
	 */
	public boolean getBoolean(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index " + column + " exceeds number of columns " + this.columnNames.size());
		}
		
		// The value can be missing when the current record had fewer fields than the header.
		if (column >= currentLineData.size()){
			throw new Exception("Column index " + column + " exeeds number of columns (" + currentLineData.size() + ") in line " +  currentLineNumber );
		}
		
		String data = removeQulifierIfItExists(currentLineData.get(column));

		
		if (data.equalsIgnoreCase("true")){
			return true;
		}else if (data.equalsIgnoreCase("t")){
			return true;
		}else if (data.equalsIgnoreCase("yes")){
			return true;
		}else if (data.equalsIgnoreCase("y")){
			return true;
		}else if (data.equals("1")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Long.parseLong accepts only an optional sign and digits, so a decimal point or inner space
	 * raises the wrapped format exception.
	 */
	public long getLong(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}
		
		
		String data = removeQulifierIfItExists(currentLineData.get(column));
		
		try{
			return Long.parseLong(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong long number format: '" + data + "'" ,e);
		}
	}
	
	public double getDouble(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}
		String data = removeQulifierIfItExists(currentLineData.get(column));
		
		// Every occurrence is replaced: with "," as separator, "3,5" becomes "3.5", while
		// "1.234,5" becomes "1.234.5" and fails to parse.
		data = data.replace(decimalSeparator, ".");
		try{
			return Double.parseDouble(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong double number format: '" + data + "'" ,e);
		}
	}
	
	public Double getDoubleOrNull(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}
		String data = removeQulifierIfItExists(currentLineData.get(column));
		
		// A value that is empty after removing the qualifier and trimming, such as a quoted "" or
		// an empty field, yields null instead of an error.
		data = data.replace(decimalSeparator, ".").trim();
		
		Double d;
		if (data.length() == 0){
			d = null;
		}else{
			try{
				d = Double.parseDouble(data);
			}catch(NumberFormatException e){
				throw new Exception("Wrong double number format: '" + data + "'" ,e);
			}
		}
		return d;
	}
	
	public float getFloat(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}
		String data = removeQulifierIfItExists(currentLineData.get(column));
		data = data.replace(decimalSeparator, ".");
		try{
			return Float.parseFloat(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong float number format: '" + data + "'" ,e);
		}
	}
	
	/**
	 * Integer.parseInt also rejects values outside the int range, reported as the wrapped format
	 * exception.
	 */
	public int getInt(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if (column >= currentLineData.size()){
			throw new Exception("Column index exeeds number of columns in line " +  currentLineNumber );
		}				
		String data = removeQulifierIfItExists(currentLineData.get(column));
		
		try{
			return Integer.parseInt(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong int number format: '" + data + "'" ,e);
		}
		
	}
	
	public int getInt(String columnName) throws Exception{
		try{
			return getInt(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get int for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	public long getLong(String columnName) throws Exception{
		try{
			return getLong(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get long for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	public float getFloat(String columnName) throws Exception{
		try{
			return getFloat(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get float for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	public double getDouble(String columnName) throws Exception{
		try{
			return getDouble(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get double for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	
	/**
	 * Uses the default of treating an empty quoted value as null.
	 */
	public boolean isNull(String columnName) throws Exception{
		try{
			return isNull(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get isNull for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	
	/**
	 * A column beyond the values stored for this record counts as null, as does an empty value;
	 * with emptyValueInQualifiersIsNull false, a quoted empty value has length 2 and is not null.
	 * Only indices outside the header throw.
	 */
	public boolean isNull(int column, boolean emptyValueInQualifiersIsNull) throws Exception{
		boolean result = true;
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns of the csv file (There are " + columnNames.size() + " columns in the file and column " + column + "(index from 0 to number of columns) was requested");
		}
		
		if (column < currentLineData.size()){
			String data = currentLineData.get(column);
			if (emptyValueInQualifiersIsNull){
				data = removeQulifierIfItExists(data);
			}
			if (data.length() != 0){
				result = false;
			} 				
		}
		
		return result;
		
	}
	
	public boolean isNull(int column) throws Exception{
		return isNull(column, true);
	}
	
	/**
	 * Unlike the other getters, this one requires the qualifier when one is set: the stored value
	 * must be at least two qualifiers long and start and end with it, and one qualifier is removed
	 * from each end. So an unquoted number or empty field throws, while a quoted empty value
	 * yields "". Without a qualifier the value is returned as stored.
	 */
	public String getString(int column) throws Exception{
		if (currentLineData == null){
			throw new Exception("There is no data for the current line (line data = null)");
		}
		
		String data;
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " + currentLineNumber );
		}
		
		data = currentLineData.get(column);
		if (valueQualifier.length() > 0){
			if ( data.length() < valueQualifier.length()*2 ){
				throw new Exception("Data does contain string qualifier: '" + data + "' (Line # "+ currentLineNumber+ ", coulmn # "+column +")");
	
			}
			
			if ( !data.startsWith(valueQualifier)){
				throw new Exception("Data does not start with string qualifier: '" + data + "' (Line # "+ currentLineNumber+ ", column # "+column +")");
	
			}
			if ( !data.endsWith(valueQualifier)){
				throw new Exception("Data does not end with string qualifier: '" + data + "' (Line # "+ currentLineNumber+ ", column # "+column +")");
			}
			data = data.substring(valueQualifier.length(),data.length()-valueQualifier.length());
		}
		return data;
		
	}

	/**
	 * Parsed with the date pattern and split by a Calendar in the default time zone;
	 * Calendar.MONTH counts from 0, hence the added 1 so that January maps to 1.
	 */
	public EnumMap<DateData,Integer> getDate(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}				
		String data = removeQulifierIfItExists(currentLineData.get(column));

		Date date;
		try{
			 date = dateFormat.parse(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong date format: '" + data + "'" ,e);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		EnumMap<DateData,Integer> returnMap = new EnumMap<DateData,Integer>(DateData.class);
		returnMap.put(DateData.DAY, calendar.get(Calendar.DAY_OF_MONTH));
		returnMap.put(DateData.MONTH, calendar.get(Calendar.MONTH) + 1);
		returnMap.put(DateData.YEAR, calendar.get(Calendar.YEAR));
		return returnMap;
	}
	
	/**
	 * Only the clock fields of the parsed value are read; HOUR comes from the 24-hour field, and
	 * MILLISECOND stays 0 unless the pattern includes milliseconds.
	 */
	public EnumMap<TimeData, Integer> getTime(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}				
		String data = removeQulifierIfItExists(currentLineData.get(column));

		Date date;
		try{
			date = timeFormat.parse(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong time format: '" + data + "'" ,e);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		EnumMap<TimeData, Integer> returnMap = new EnumMap<TimeData, Integer>(TimeData.class);
		returnMap.put(TimeData.HOUR, calendar.get(Calendar.HOUR_OF_DAY));
		returnMap.put(TimeData.MINUTE, calendar.get(Calendar.MINUTE));
		returnMap.put(TimeData.SECOND, calendar.get(Calendar.SECOND));
		returnMap.put(TimeData.MILLISECOND, calendar.get(Calendar.MILLISECOND));
		return returnMap;
	}
	
	/**
	 * All seven fields come from a single parse with the date-and-time pattern, with the same
	 * month shift as getDate.
	 */
	public EnumMap<DateAndTimeData,Integer> getDateAndTime(int column) throws Exception{
		if (column < 0){
			throw new Exception("Column index < 0!");
		}
		if (column >= columnNames.size()){
			throw new Exception("Column index exceeds number of columns");
		}
		if (column >= currentLineData.size()){
			throw new Exception("Column index > exeeds number of columns in line " +  currentLineNumber );
		}				
		String data = removeQulifierIfItExists(currentLineData.get(column));

		Date date;
		try{
			date = dateAndTimeFormat.parse(data);
		}catch(NumberFormatException e){
			throw new Exception("Wrong date and time format: '" + data + "'" ,e);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		EnumMap<DateAndTimeData,Integer> returnMap = new EnumMap<DateAndTimeData,Integer>(DateAndTimeData.class);
		returnMap.put(DateAndTimeData.DAY, calendar.get(Calendar.DAY_OF_MONTH));
		returnMap.put(DateAndTimeData.MONTH, calendar.get(Calendar.MONTH) + 1);
		returnMap.put(DateAndTimeData.YEAR, calendar.get(Calendar.YEAR));
		returnMap.put(DateAndTimeData.HOUR, calendar.get(Calendar.HOUR_OF_DAY));
		returnMap.put(DateAndTimeData.MINUTE, calendar.get(Calendar.MINUTE));
		returnMap.put(DateAndTimeData.SECOND, calendar.get(Calendar.SECOND));
		returnMap.put(DateAndTimeData.MILLISECOND, calendar.get(Calendar.MILLISECOND));
		return returnMap;
	}

	public EnumMap<DateData, Integer> getDate(String columnName) throws Exception{
		try{
			return getDate(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get date for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	
	public EnumMap<DateAndTimeData, Integer> getDateAndTime(String columnName) throws Exception{
		try{
			return getDateAndTime(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get date and time for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}
	
	public EnumMap<TimeData, Integer> getTime(String columnName) throws Exception{
		try{
			return getTime(getColumnIndex(columnName));
		}catch(Exception e){
			throw new Exception("Could not get time for column with name '" + columnName + "' at line #" + currentLineNumber + ".", e);
		}
	}

	/**
	 * Removes one qualifier from each end only when both ends have one; other values, and every
	 * value when the qualifier is empty, come back unchanged.
	 */
	private String removeQulifierIfItExists(String string) {
		if (valueQualifier != null && string.startsWith(valueQualifier) && string.endsWith(valueQualifier)){
			return string.substring(valueQualifier.length(),string.length()-valueQualifier.length());
		}else{
			
			return string;
		}
		
	}

	/**
	 * Includes any joined continuation lines; null after next() has returned false.
	 */
	public String getCurrentLine() {
		return currentLine;
	}

	
}
