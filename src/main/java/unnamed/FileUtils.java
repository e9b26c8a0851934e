/*
 * Reads and writes whole files and streams as UTF-8 text. writeFile creates any missing parent
 * directories and then hands its stream to writeStream. readFile hands its stream to readStream,
 * which reads 20 characters at a time until the end of the stream. Both stream methods close the
 * stream they are given before returning.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {
	
	public static void writeFile( File file, String str ) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream( file );
		try {
			writeStream( out, str );
		} finally {
			out.close();
		}
	}
	
	public static void writeStream( OutputStream out, String str ) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter( out, "UTF-8" );
		try {
			writer.write( str );
		} finally {
			writer.close();
		}
	}
	
	public static String readFile( File file ) throws IOException {
		FileInputStream in = new FileInputStream( file );
		try {
			return readStream( in );
		} finally {
			in.close();
		}
	}
	
	public static String readStream( InputStream in ) throws IOException {
		StringBuffer buffer = new StringBuffer();
		InputStreamReader reader = new InputStreamReader( in, "UTF-8" );
		try {
			int read;
			char[] buf = new char[20];
			// read returns -1 only at the end of the stream, so every chunk before that is
			// appended, using just the count it actually filled.
			while ( ( read = reader.read( buf ) ) > -1 ) {
				buffer.append( buf, 0, read );
			}
		} finally {
			// Closing the stream here also ends the reader's input, and readFile then closes the
			// same stream a second time.
			in.close();
		}
		return buffer.toString();
	}

}
