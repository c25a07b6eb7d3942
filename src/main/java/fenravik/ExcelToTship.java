/*
 * Reads the first sheet of an Excel workbook with Apache POI and writes a CSV file in which each
 * defined cell of columns 11 to 20 in a data row becomes one line. Each line carries that row's
 * pincode, its state code and its city, together with a fixed transport mode and courier code tied
 * to the column. main chooses the input, output and properties paths, calls setPropertiesPath and
 * then xls; xls needs the static propertiesPath set first, because it loads the state-name-to-code
 * properties from it. determineRowCount, isRowEmpty and getCellValue find the last row holding any
 * displayed text, so xls can stop before trailing blank rows. Output lines are grouped by column,
 * not by row.
 */
package fenravik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelToTship {
	/**
	 * Eight field names; each data line also yields eight fields, because the city value carries
	 * its own trailing comma and the last field is left empty.
	 */
	private static final String FILE_HEADER = "deliveryMode,pinCode,transportMode,courierCode,Country,State,City,Region";
	/**
	 * Static and shared by every call of xls, which opens it each time; it stays null until
	 * setPropertiesPath is called.
	 */
	private static String propertiesPath;

	public static void setPropertiesPath(String propertiesPath) {
		ExcelToTship.propertiesPath = propertiesPath;
	}

	public static void xls(String DeliveryMode, File inputFile,
			File outputFile)
	{
		String columnIndex0Result = null;
		String columnIndex1Result = null;
		String columnIndex2Result = null;
		String columnIndex3Result = null;
		String columnIndex4Result = null;
		String columnIndex5Result = null;
		String columnIndex6Result = null;
		String columnIndex7Result = null;
		String columnIndex8Result = null;
		// data gets the header and the lines of column 11, and data1 to data9 get the lines of
		// columns 12 to 20 in that order; they are written one after another, so every column 11
		// line comes before any column 12 line.
		StringBuffer data = new StringBuffer();
		StringBuffer data1 = new StringBuffer();
		StringBuffer data2 = new StringBuffer();
		StringBuffer data3 = new StringBuffer();
		StringBuffer data4 = new StringBuffer();
		StringBuffer data5 = new StringBuffer();
		StringBuffer data6 = new StringBuffer();
		StringBuffer data7 = new StringBuffer();

		StringBuffer data8 = new StringBuffer();
		StringBuffer data9 = new StringBuffer();
		// Fixed country field that already includes its separating comma, so it is followed
		// directly by stateCode.
		String country = "IN,";
		String city = null;
		String state = null;
		int pincode = 0;
		Properties prop = new Properties();
		InputStream input = null;
		String stateCode = null;
		File outf = null;

		System.out.println(new Date().toGMTString() + "     " + new Date().toString() + "  "
				+ new Date().toLocaleString());
		try {

			// getAbsoluteFile is used so that getParentFile does not return null when the output
			// is given as a bare file name.
			outf = outputFile.getAbsoluteFile().getParentFile();

			if (!outf.exists()) {
				outf.mkdirs();
			}
			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}

			// Opening the stream empties any existing output file before the workbook and the
			// properties are read, so a failure in either of those leaves the output empty.
			FileOutputStream fos = new FileOutputStream(outputFile);
			XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(
					inputFile));

			XSSFSheet sheet = workbook.getSheetAt(0);
			// rowcount is the 0-based index of the last row with displayed text, or -1, in which
			// case no row passes the filter below.
			int rowcount = determineRowCount(sheet);
			// Uses the static path, so setPropertiesPath must have been called before xls.
			input = new FileInputStream(propertiesPath);
			prop.load(input);
			input.close();

			long start_time = System.nanoTime();

			Iterator<Row> rowIterator = sheet.iterator();

			data.append(FILE_HEADER);
			data.append("\n");
			while (rowIterator.hasNext()) {
				// Rows with indices 0 to 2 are skipped, so data starts on the fourth sheet row;
				// rows after rowcount hold no displayed text and are skipped as well.
				Row row = rowIterator.next();
				// For each row, iterate through each columns
				if (row.getRowNum() > 2 && row.getRowNum() <= rowcount) {
					// Each row starts without a pincode, city or stateCode, so a row that lacks one
					// writes 0, an empty city or "null" and not the value of an earlier row.
					pincode = 0;
					city = ",";
					stateCode = null;
					Iterator<Cell> cellIterator = row.cellIterator();
					while (cellIterator.hasNext()) {
						Cell cell = cellIterator.next();
						if (cell.getColumnIndex() == 0) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								// A numeric or text cell here sets pincode.
								columnIndex0Result = cell.getNumericCellValue()
										+ ",";
								// The comma is appended and then cut off again before parsing; for
								// example 110001.0 becomes "110001.0,", then "110001.0", then
								// 110001.
								pincode = Double.valueOf(columnIndex0Result
										.substring(
												0,
												columnIndex0Result.length() - 1)).intValue();
								break;
							case Cell.CELL_TYPE_STRING:
								columnIndex0Result = cell.getStringCellValue()
										+ ",";
								// The text is parsed as a double and truncated toward zero, so
								// "560001" gives 560001 and "560001.7" also gives 560001.
								pincode = Double.valueOf(cell.getStringCellValue()).intValue();
								break;
							case Cell.CELL_TYPE_BLANK:
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								break;
							}
						} else if (cell.getColumnIndex() == 1) {

							columnIndex1Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 2) {

							columnIndex2Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 3) {

							columnIndex3Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 4) {

							columnIndex4Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 5) {

							columnIndex5Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 6) {

							columnIndex6Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 7) {

							columnIndex7Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 8) {

							columnIndex8Result = cell.getStringCellValue() + ",";

						} else if (cell.getColumnIndex() == 9) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								break;
							case Cell.CELL_TYPE_STRING:
								// The city keeps its appended comma, which ends the City field; a
								// numeric, blank or boolean cell leaves the "," set at the start
								// of the row, so City is empty.
								city = cell.getStringCellValue() + ",";

								break;
							case Cell.CELL_TYPE_BLANK:
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								break;
							}
						} else if (cell.getColumnIndex() == 10) {

							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								break;
							case Cell.CELL_TYPE_STRING:
								state = cell.getStringCellValue();
								// The lookup key is the lower-cased state text, so the keys in the
								// properties file must be lower case; a state with no key leaves
								// stateCode null.
								stateCode = prop.getProperty(state.toLowerCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								break;
							}
						} else if (cell.getColumnIndex() == 11) {
							// Any defined cell in columns 11 to 20 emits one line whatever it
							// holds, so numeric, string, blank and boolean cells are treated alike.
							// A cell that was never created is not returned by cellIterator and
							// emits nothing.
							switch (cell.getCellType()) {
							// Uses the pincode, city and stateCode read earlier in the same row
							// from columns 0, 9 and 10. Columns map to transport and courier pairs
							// as follows: 11 AIR/FD, 12 AIR/GJ, 13 AIR/IP, 14 AIR/BD, 15 AIR/GT,
							// 16 SUR/BD, 17 SUR/GT, 18 SUR/IP, 19 SUR/GJ, 20 SUR/FD. For example,
							// with DeliveryMode HD, pincode 110001, state code S and city "new
							// delhi", column 11 gives "HD,110001,AIR,FD,IN,S,NEW DELHI,".
							case Cell.CELL_TYPE_NUMERIC:
								data.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							// Data lines end with "\r\n", while the header line ends with "\n".
							data.append("\r\n");
						} else if (cell.getColumnIndex() == 12) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data1.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data1.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data1.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data1.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data1.append("\r\n");
						} else if (cell.getColumnIndex() == 13) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data2.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data2.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data2.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data2.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data2.append("\r\n");
						} else if (cell.getColumnIndex() == 14) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data3.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data3.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data3.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data3.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data3.append("\r\n");
						} else if (cell.getColumnIndex() == 15) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data4.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data4.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data4.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data4.append(DeliveryMode + "," + pincode + ","
										+ "AIR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data4.append("\r\n");
						} else if (cell.getColumnIndex() == 16) {
							// From this column on, the transport mode is SUR instead of AIR, and
							// the courier codes come in a different order than in columns 11 to
							// 15.
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data5.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data5.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data5.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data5.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "BD," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data5.append("\r\n");
						} else if (cell.getColumnIndex() == 17) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data6.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data6.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data6.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data6.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GT," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data6.append("\r\n");
						} else if (cell.getColumnIndex() == 18) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data7.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data7.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data7.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data7.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "IP," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data7.append("\r\n");
						} else if (cell.getColumnIndex() == 19) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data8.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data8.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data8.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data8.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "GJ," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data8.append("\r\n");
						} else if (cell.getColumnIndex() == 20) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_NUMERIC:
								data9.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_STRING:
								data9.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BLANK:
								data9.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;
							case Cell.CELL_TYPE_BOOLEAN:
								data9.append(DeliveryMode + "," + pincode + ","
										+ "SUR," + "FD," + country + stateCode
										+ "," + city.toUpperCase());
								break;

							}
							data9.append("\r\n");
						}
					}

				}
			}
			long end_time = System.nanoTime();
			// Converts nanoseconds to milliseconds; for example, 2,500,000 ns gives 2.5. The
			// timing covers only the row loop, not opening the workbook or loading the properties.
			double difference = (end_time - start_time) / 1e6;
			System.out.println("completed");
			System.out
					.println("Total time to calculate TSHIPUniverse in FileConversion is "
							+ difference + " millisecond");

			// The nested concat calls join the buffers in the order data, data1 to data9. getBytes
			// encodes the text with the platform default charset.
			fos.write(data.toString().concat(

					data1.toString().concat(
							data2.toString().concat(
									data3.toString().concat(
											data4.toString().concat(
													data5.toString().concat(
															data6.toString()
																	.concat(data7
																			.toString()
																			.concat(data8
																					.toString()
																					.concat(data9
																							.toString())))))))))
					.getBytes());

			fos.close();
			workbook.close();

		} catch (FileNotFoundException e) {
			// Checked I/O errors are printed and not rethrown, so xls returns normally and the
			// caller gets no signal that the output may be empty.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Defaults to fixed input and output paths, the delivery mode HD and a properties file under
	 * resource/. It then sets the properties path before calling xls, which needs that order.
	 */
	public static void main(String[] args) {
		new ExcelToTship();
		File input = new File(
				"E:\\workdir\\testing\\LogisticsServiceabilityData_PincodeMaster_ED_11122015_ClientProvidedData_WithnoduplicatesInPriority.xlsx");
		File output = new File(
				"E:\\workdir\\testingoutput\\LogisticsServiceabilityData_PincodeMaster_ED_11122015_ClientProvidedData_WithnoduplicatesInPriority.csv");
		// Both paths are replaced only when at least two arguments are given; a single argument is
		// ignored.
		if (args.length >= 2) {
			input = new File(args[0]);
			output = new File(args[1]);
		}
		String deliveryMode = "HD";
		// The relative path is resolved against the working directory, so the program must be
		// started from the directory that contains resource/.
		File file = new File("resource/stateCodes.properties");
		String propPath = file.getAbsolutePath();
		setPropertiesPath(propPath);
		xls(deliveryMode, input, output);
	}

	// Index of the last non-empty row, or -1 if there is none
	public static int determineRowCount(XSSFSheet sheet) {

		// Stays -1 when the sheet has no physical rows, and that value is returned unchanged.
		int lastRow = -1;

		if (sheet.getPhysicalNumberOfRows() > 0) {
			lastRow = sheet.getLastRowNum();

			// Walks back from the last row index until a row has displayed text. For example, if
			// rows 0 to 10 exist and rows 9 and 10 hold only blank cells, the result is 8. If
			// every row is empty, the loop runs down to -1.
			while (lastRow >= 0) {
				Row row = sheet.getRow(lastRow);
				if (isRowEmpty(row)) {
					lastRow--;
				} else {
					break;
				}
			}

		}

		return lastRow;
	}

	/**
	 * A row is empty when it is null or when every cell in its range formats to null or to "". A
	 * cell with a value that displays as text, such as 0 or FALSE, makes the row non-empty.
	 */
	public static boolean isRowEmpty(Row row) {
		if (row == null) {
			return true;
		}

		// getLastCellNum is one past the last cell index, or -1 when the row has no cells. Cells
		// at 0 to 4 give 5, so 6 indices are checked and the extra one returns a null cell. With
		// -1 the loop does not run and the row counts as empty.
		int totalCols = row.getLastCellNum() + 1;

		for (int i = 0; i < totalCols; i++) {
			String cellValue = getCellValue(row, i);
			if (cellValue != null && cellValue.length() > 0) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Returns the cell's text as DataFormatter displays it, or null when the row has no cell at
	 * that index; a blank cell formats to "". isRowEmpty treats both results as empty.
	 */
	public static String getCellValue(Row row, int targetCellIndex)

	{
		String cellValue = null;
		// A new formatter is created on each call, and isRowEmpty calls this method once per
		// column index of every row it checks.
		DataFormatter formatter = new DataFormatter();
		Cell cell = row.getCell(targetCellIndex);
		if (cell == null) {
			cellValue = null;
		} else {
			cellValue = formatter.formatCellValue(cell);
		}

		return cellValue;
	}
}
