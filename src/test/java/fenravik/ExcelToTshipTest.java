/*
 * Tests of ExcelToTship that build small xlsx sheets in a temporary folder, run main or xls on
 * them and compare the CSV text read back. The row helper lays out pincode, city, state and the
 * columns from 11 on, workbook turns those arrays into cells from sheet row 3, and read returns
 * the whole output file as one string.
 */
package fenravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelToTshipTest {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so every test starts without
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// One sheet row: pincode in column 0, city in 9, state in 10, then the values of columns 11 onwards.
	// null makes no cell, "" a blank cell.
	private static Object[] row(Object pincode, String city, String state, Object... columns11On) {
		// Slots 1 to 8 stay null and get no cell; three extra values give an array of 14.
		Object[] cells = new Object[11 + columns11On.length];
		cells[0] = pincode;
		cells[9] = city;
		cells[10] = state;
		System.arraycopy(columns11On, 0, cells, 11, columns11On.length);
		return cells;
	}

	// Writes the rows from row 3 on, after the three rows that xls skips.
	private File workbook(Object[]... rows) throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet sheet = workbook.createSheet();
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r + 3);
			for (int c = 0; c < rows[r].length; c++) {
				Object value = rows[r][c];
				if (value == null) {
					continue;
				}
				Cell cell = row.createCell(c);
				if (value instanceof Number) {
					cell.setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Boolean) {
					cell.setCellValue((Boolean) value);
				} else if (!"".equals(value)) {
					cell.setCellValue((String) value);
				}
			}
		}
		// newFile throws if the name already exists, so workbook can run only once per test.
		File file = folder.newFile("in.xlsx");
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
		return file;
	}

	private static String read(File file) throws Exception {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void mainWritesOneLinePerDefinedCellGroupedByColumn() throws Exception {
		// The first row has Y in column 11 and a blank cell in column 16; the second has only Y in
		// column 11.
		File input = workbook(row(110001, "New Delhi", "Delhi", "Y", null, null, null, null, ""),
				row(600001, "Chennai", "Tamil Nadu", "Y"));
		File output = new File(folder.getRoot(), "out/universe.csv");

		ExcelToTship.main(new String[] { input.getPath(), output.getPath() });

		// The header ends in \n and data lines in \r\n; both column-11 lines come before the line
		// for the blank column-16 cell.
		assertEquals("deliveryMode,pinCode,transportMode,courierCode,Country,State,City,Region\n"
				+ "HD,110001,AIR,FD,IN,DL,NEW DELHI,\r\n"
				+ "HD,600001,AIR,FD,IN,TN,CHENNAI,\r\n"
				+ "HD,110001,SUR,BD,IN,DL,NEW DELHI,\r\n", read(output));
	}

	@Test
	public void determineRowCountSkipsTrailingBlankRowsAndGivesMinusOneForEmptySheet() {
		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet sheet = workbook.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("header");
		sheet.createRow(3).createCell(5).setCellValue(1);
		sheet.createRow(4).createCell(0);
		sheet.createRow(6);

		// Row 3 is the last with a non-blank cell, since row 4 holds only a blank cell and row 6
		// none, so the count is that index.
		assertEquals(3, ExcelToTship.determineRowCount(sheet));
		assertEquals(-1, ExcelToTship.determineRowCount(workbook.createSheet()));
	}

	@Test
	public void missingInputIsOnlyReportedAndLeavesAnEmptyOutput() throws Exception {
		File output = new File(folder.getRoot(), "out.csv");

		// The missing file raises nothing here; the test only checks that an empty output was
		// created.
		ExcelToTship.xls("HD", new File(folder.getRoot(), "missing.xlsx"), output);

		assertTrue(output.exists());
		assertEquals(0, output.length());
	}

	@Test
	public void booleanInColumn11AndBlankPincodeStillGiveEightFieldLines() throws Exception {
		File input = workbook(row(110001, "New Delhi", "Delhi", true), row("", "Chennai", "Tamil Nadu", "Y"));
		File output = new File(folder.getRoot(), "out.csv");
		ExcelToTship.setPropertiesPath("resource/stateCodes.properties");

		ExcelToTship.xls("HD", input, output);

		String[] lines = read(output).split("\r?\n");
		assertEquals(3, lines.length);
		for (String line : lines) {
			// The -1 limit keeps the trailing empty Region field, and the line itself is the
			// failure message.
			assertEquals(line, 8, line.split(",", -1).length);
		}
	}

	@Test
	public void eachRowUsesOnlyItsOwnTextPincodeCityAndState() throws Exception {
		File input = workbook(row("600001", null, "Tamil Nadu", "Y"), row("", "", "Delhi", null, "Y"));
		File output = new File(folder.getRoot(), "out.csv");
		ExcelToTship.setPropertiesPath("resource/stateCodes.properties");

		ExcelToTship.xls("HD", input, output);

		// The blank pincode comes out as 0, the column-12 mark gives courier GJ, and an absent or
		// blank city leaves City empty.
		assertEquals("deliveryMode,pinCode,transportMode,courierCode,Country,State,City,Region\n"
				+ "HD,600001,AIR,FD,IN,TN,,\r\n"
				+ "HD,0,AIR,GJ,IN,DL,,\r\n", read(output));
	}
}
