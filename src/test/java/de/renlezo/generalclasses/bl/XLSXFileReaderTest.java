package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLSXFileReaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheFirstSheetWithSharedAndInlineStrings() throws Exception {
		File file = tmp.newFile("book.xlsx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			String[][] parts = {
					{"xl/sharedStrings.xml", "<sst><si><t>zero</t></si><si><t>one</t></si></sst>"},
					{"xl/workbook.xml", "<workbook><sheets><sheet name=\"b\" r:id=\"rId2\"/><sheet name=\"a\" r:id=\"rId1\"/></sheets></workbook>"},
					{"xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/>"
							+ "<Relationship Id=\"rId2\" Target=\"worksheets/sheet2.xml\"/></Relationships>"},
					{"xl/worksheets/sheet1.xml", "<worksheet><sheetData><row><c><v>wrong sheet</v></c></row></sheetData></worksheet>"},
					{"xl/worksheets/sheet2.xml", "<worksheet><sheetData>"
							+ "<row><c t=\"s\"><v>1</v></c><c t=\"inlineStr\"><is><t>inline</t></is></c><c><v>4.5</v></c></row>"
							+ "<row><c t=\"s\"><v>0</v></c><c/></row></sheetData></worksheet>"}};
			for (String[] part : parts) {
				zip.putNextEntry(new ZipEntry(part[0]));
				zip.write(part[1].getBytes("UTF-8"));
				zip.closeEntry();
			}
		}
		List<List<String>> rows = XLSXFileReader.readFirstExcelSheet(file);
		assertEquals(Arrays.asList(Arrays.asList("one", "inline", "4.5"), Arrays.asList("zero", "")), rows);
	}
}
