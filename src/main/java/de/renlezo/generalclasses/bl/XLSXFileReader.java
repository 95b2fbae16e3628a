/*
 * Reads the first worksheet of an .xlsx file (a zip archive) into a list of rows, each a list of
 * cell strings. readFirstExcelSheet first loads the shared-string table. It then takes the first
 * sheet's r:id from xl/workbook.xml and resolves that id to a worksheet path through
 * xl/_rels/workbook.xml.rels. Last, it walks sheetData/row/c in document order. Each XML part is
 * fetched with getXMLInZip, which reopens the file, scans entries until the name matches, parses
 * that entry and closes the stream, so no zip stream outlives a call. Cells are appended in the
 * order they appear and their r attribute is never read, so omitted cells leave no empty gaps in a
 * row.
 */
package de.renlezo.generalclasses.bl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
<row r="69" spans="1:11" ht="13.5" customHeight="1" thickBot="1">
  <c r="A69" s="40" t="inlineStr">
    <is>
      <t>12.07.2016</t>
    </is>
  </c>


in sharedStrings.xml:
<si><t>Modbus8Reg_R_C3</t></si>

in sheets/sheet0.xml:
<row r="1" spans="1:4">
<c r="A1" t="s">
 <v>7</v>
 </c>


 */

public class XLSXFileReader {
	/*
	 * if path only includes folders and a filename, it's allowed to use
	 * Windows path Operator "\" Attention: It will return the ZipInputStream
	 * positioned at the requested entry, which must be closed by the caller.
	 * Returns null if the entry does not exist.
	 */
	private static ZipInputStream getZipEntryInputStream(File file, String path) throws Exception{
	    if (file == null){
	      throw new Exception("Parameter file may not be null");
	    }
	    if (path == null){
	      throw new Exception("Parameter path may not be null");
	    }
	    // Both sides are normalized the same way here and on the entry name below, so a request
	    // such as "xl\\workbook.xml" matches the entry "xl/workbook.xml".
	    path = path.replace("\\", "/");
	
	    ZipInputStream result = null;
	    
    	// This stream is only closed here when no entry matches or reading fails. When one matches,
    	// it is returned open and the caller must close it.
    	ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
    	try{
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        while (zipEntry != null) {
        	if (zipEntry.getName().replace("\\", "/").equals(path)){
            	// After getNextEntry the stream is positioned at this entry's data, so reading the
            	// returned stream yields only this entry's bytes until it reports end of entry.
            	result = zipInputStream;
            	break;
        	}
            zipEntry = zipInputStream.getNextEntry();
        }
    	}finally{
        if (result == null){
        	zipInputStream.close();
        }
    	}
    	return result;
	}

	/**
	 * Opens the named entry, parses it with EasyXMLNode.read and closes the stream in finally
	 * whether parsing succeeds or throws; a missing entry becomes an exception naming both the
	 * entry and the file path.
	 */
	private static EasyXMLNode getXMLInZip(File file, String zipEntry) throws Exception{
		ZipInputStream zipInputStream = null;
		try{
			zipInputStream = getZipEntryInputStream(file, zipEntry);
		    if (zipInputStream == null){
		    	throw new Exception("Could not find entry '"+zipEntry+"' in file '"+file.getAbsolutePath()+"'");
		    }
		    
		    return EasyXMLNode.read(zipInputStream);
		}catch(Exception e){
			throw e;
		}finally{
			if (zipInputStream != null){
				zipInputStream.close();
			}
		}
	}


	/**
	 * Takes, for each token of the path split on '/', the first child with that name; for example
	 * "sheets/sheet" gives the first sheet under the first sheets node, and any missing step is
	 * rethrown as one exception naming the whole path.
	 */
	private static EasyXMLNode getNodeAtPathOrException(EasyXMLNode easyXMLNode, String path) throws Exception{
		try{
			EasyXMLNode result = easyXMLNode;
			for (String token : EasyUtil.getAllTokens(path, '/')){
				result = result.getFirstChildOrThrowException(token);
			}
			return result;
		}catch(Exception e){
			throw new Exception("Could not get node at path '"+path+"'", e);
		}
	}

	/**
	 * Same sheet lookup as readFirstExcelSheet, but every cell must carry an is/t child, so a cell
	 * holding a plain value or a shared-string index stops the read with an exception naming cell
	 * and row.
	 */
	public static List<List<String>> readFirstExcelSheet_oldVersion_2012_12_01_whichWorkedForOfficeOnAndroid(File file) throws Exception{
		List<List<String>> result = new ArrayList<List<String>>();

		EasyXMLNode workBookXML = getXMLInZip(file, "xl/workbook.xml");
		// Only the first sheet element is used, so the order of sheets in workbook.xml decides
		// which worksheet is read.
		EasyXMLNode sheetNode = getNodeAtPathOrException(workBookXML, "sheets/sheet");
		String sheetID = sheetNode.getAttributeAsStringOrException("r:id");
		EasyXMLNode workBookRels = getXMLInZip(file, "xl/_rels/workbook.xml.rels");
		String location = null;
		for (EasyXMLNode relation : workBookRels.getChildren("Relationship")){
			// The location == null check keeps the first relationship with a matching Id if ids
			// repeat.
			if (location == null && relation.getAttribute("Id", "").equals(sheetID)){
				location = relation.getAttributeAsStringOrException("Target");
			}
		}
		if (location == null){
			throw new Exception("Could not get worksheet location for id '"+sheetID+"'");
		}
		// Targets are read as relative to the xl folder, so "worksheets/sheet1.xml" becomes
		// "xl/worksheets/sheet1.xml".
		location = "xl/"+location;

		EasyXMLNode sheetXML = getXMLInZip(file, location);
		EasyXMLNode sheetDataNode = sheetXML.getFirstChildOrThrowException("sheetData");
		int rowIndex = 1;
		for (EasyXMLNode rowNode : sheetDataNode.getChildren("row")){
			try{
				List<String> row = new ArrayList<String>();
				int columnIndex = 1;
				for (EasyXMLNode cellNode : rowNode.getChildren("c")){
					try{
						EasyXMLNode isNode = cellNode.getFirstChildOrThrowException("is");
						row.add(isNode.getFirstChildOrThrowException("t").getContent());
						columnIndex++;
					}catch(Exception e){
						throw new Exception("Error while reading cell #"+columnIndex+" in row #"+rowIndex, e);
					}
				}
				result.add(row);
				rowIndex++;
			}catch(Exception e){
				// A cell error arrives here already wrapped, so the final cause chain names the
				// row and sheet location first, then the cell.
				throw new Exception("Error while reading row #"+rowIndex+"(sheet location: '"+location+"')", e);
			}
		}
		return result;
	}

	/**
	 * Each cell is decided in turn: an is/t child wins, otherwise the v text is used ("" when
	 * there is no v), and with t="s" that text is an index into the shared strings. For example,
	 * cell A1 with t="s" and v 7 yields the eighth si entry.
	 */
	public static List<List<String>> readFirstExcelSheet(File file) throws Exception{
		List<List<String>> result = new ArrayList<List<String>>();

		// Loaded before anything else, so a workbook without xl/sharedStrings.xml fails even when
		// no cell refers to shared strings.
		List<String> sharedStrings = readSharedStrings(file);
		EasyXMLNode workBookXML = getXMLInZip(file, "xl/workbook.xml");
		EasyXMLNode sheetNode = getNodeAtPathOrException(workBookXML, "sheets/sheet");
		String sheetID = sheetNode.getAttributeAsStringOrException("r:id");
		EasyXMLNode workBookRels = getXMLInZip(file, "xl/_rels/workbook.xml.rels");
		String location = null;
		for (EasyXMLNode relation : workBookRels.getChildren("Relationship")){
			if (location == null && relation.getAttribute("Id", "").equals(sheetID)){
				location = relation.getAttributeAsStringOrException("Target");
			}
		}
		if (location == null){
			throw new Exception("Could not get worksheet location for id '"+sheetID+"'");
		}
		location = "xl/"+location;

		EasyXMLNode sheetXML = getXMLInZip(file, location);
		EasyXMLNode sheetDataNode = sheetXML.getFirstChildOrThrowException("sheetData");
		int rowIndex = 1;
		for (EasyXMLNode rowNode : sheetDataNode.getChildren("row")){
			try{
				List<String> row = new ArrayList<String>();
				int columnIndex = 1;
	      for (EasyXMLNode cellNode : rowNode.getChildren("c")) {
	        try {
	          // Passing null as the default means a cell without a t attribute compares false
	          // instead of failing.
	          boolean sharedString = "s".equals(cellNode.getAttribute("t", null));
	          boolean inlineString = false;
	          EasyXMLNode isNode = cellNode.getFirstChildOrNull("is");
	          if (isNode != null){
	        	  inlineString = true;
	              row.add(isNode.getFirstChildOrThrowException("t").getContent());
	          }
	          // Reached only when there was no inline string; numbers and other values are added
	          // as their raw v text with no formatting applied.
	          if (!inlineString){
	            EasyXMLNode valueNode = cellNode.getFirstChildOrNull("v");
	            String value = "";
	            if (valueNode != null){
	            	value = valueNode.getContent();
	            }
	            if (sharedString){
	              // Index checks by example: "abc" fails parsing, "-1" is rejected, and with 5
	              // shared strings index 5 is rejected while 0 to 4 are accepted.
	              int index = -1;
	              try{
	                index = Integer.parseInt(value);
	              }catch(Exception e){
	                // The parse error is replaced by a message quoting the offending text.
	                throw new Exception("Could not read integer value from string '"+value+"'");
	              }
	              if (index < 0){
	                throw new Exception("Wrong shared string index: "+index);
	              }
	              if (index >= sharedStrings.size()){
	                throw new Exception("Shared string index: "+index+", but there are only "+sharedStrings.size()+" shared strings");
	              }
	              value = sharedStrings.get(index);
	            }
	            row.add(value);
	          }
	          columnIndex++;
	        } catch (Exception e) {
	          throw new Exception("Error while reading cell #" + columnIndex + " in row #" + rowIndex, e);
	        }
	      }
				result.add(row);
				rowIndex++;
			}catch(Exception e){
				throw new Exception("Error while reading row #"+rowIndex+"(sheet location: '"+location+"')", e);
			}
		}
		return result;
	}

	/**
	 * Keeps the si entries in file order, so position i in the list is exactly the index a cell's
	 * v refers to; an si for which getFirstChildOrThrowException finds no t child fails the whole
	 * read.
	 */
	private static List<String> readSharedStrings(File file) throws Exception{
		List<String> result = new ArrayList<String>();
		EasyXMLNode sharedStringsXML = getXMLInZip(file, "xl/sharedStrings.xml");
		for (EasyXMLNode si : sharedStringsXML.getChildren("si")){
			result.add(si.getFirstChildOrThrowException("t").getContent());
		}
		return result;
	}

}
