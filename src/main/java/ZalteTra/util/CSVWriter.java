/*
 * Writes the records CSV in the output folder using Super CSV. csvHeader creates or empties the
 * file and writes the header row. Each later csvRow call reopens the same file in append mode and
 * adds one row, so csvHeader must run first for each new file. I/O errors are printed rather than
 * thrown.
 */
package ZalteTra.util;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class CSVWriter {
	
	public static void csvHeader(List<String> header) {
        try {
        	String out = Parameters.getPath(Key.OUTPUT);
        	File path = Paths.get(out,StrDefs.RICORDI_CSV).toFile();
            // The false append flag empties any existing file, so rows from an earlier run are
            // dropped.
            try (ICsvListWriter headerWriter = new CsvListWriter(new FileWriter(path,false),CsvPreference.STANDARD_PREFERENCE);) {
                headerWriter.writeHeader(header.toArray(new String[header.size()]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }         
    }

	/**
	 * Appends one row to the output CSV that csvHeader started.
	 */
	public static void csvRow(List<?> row) {
        try {
        	File path = Paths.get(Parameters.getPath(Key.OUTPUT), StrDefs.RICORDI_CSV).toFile();
            // The writer is closed after every row, so each row is on disk before the method
            // returns.
            try (ICsvListWriter rowWriter = new CsvListWriter(new FileWriter(path, true), CsvPreference.STANDARD_PREFERENCE)) {
                rowWriter.write(row);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
