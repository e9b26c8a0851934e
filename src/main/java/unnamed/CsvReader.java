/*
 * Reads comma-separated text into an "Imported Data" folder under the store root and passes each
 * parsed row to the subclass's processRow. A state machine walks the input with one character of
 * lookahead held in ch. START classifies the first character of a field, FIELD collects
 * characters, and QUOTE_END decides what follows a closing quote. DELIMITER and END_OF_LINE close
 * a field or a row. Quoted fields may contain commas, line breaks and doubled quotes, and the
 * folder is returned even for empty input.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class CsvReader extends Importer
{
	protected CsvReader(DataStore db, Charset charset)
	{
		super(db, charset);
	}

	/**
	 * Called once per row with the fields in order; the list is cleared and reused after the call
	 * returns, so an implementation that keeps it must copy it.
	 */
	protected abstract void processRow(Object folder, List values)
			throws CorruptedDatabaseException, FormatException, StorageException,
			ParseException, ExportException, MalformedDataException,
			ProtocolException, BlobException, ImportException;

	@Override
	public Object parse(Reader in) throws IOException, CorruptedDatabaseException,
			FormatException, StorageException, ParseException, ExportException,
			MalformedDataException, CsvFormatException, ProtocolException,
			BlobException, ImportException
	{
		Object folder = context.createFolder(context.getRoot(), "Imported Data");
		StringBuilder value = new StringBuilder();
		List values = new ArrayList();
		boolean quotedField = false;
		int state = STATE_START;

		// START uses the character already in ch without reading, while every other state reads
		// the next one itself.
		int ch = in.read();
		while (true)
		{
			if (ch == -1)
				break;

			switch (state)
			{
			case STATE_START:
			{
				char c = (char) ch;
				if (c == '\n' || c == '\r')
				{
					state = STATE_END_OF_LINE;
				}
				else if (c == '"')
				{
					// The opening quote is not stored, because FIELD reads the next character
					// before it checks anything.
					state = STATE_FIELD;
					quotedField = true;
				}
				else if (c == ',')
				{
					// A comma at the start of a field means that field is empty, and DELIMITER
					// stores an empty string for it.
					state = STATE_DELIMITER;
				}
				else
				{
					value.append(c);
					state = STATE_FIELD;
					quotedField = false;
				}
				break;
			}
			case STATE_FIELD:
			{
				ch = in.read();
				if (ch == -1)
					break;
				char c = (char) ch;
				if (quotedField)
				{
					if (c == '"')
					{
						state = STATE_QUOTE_END;
					}
					else
					{
						value.append(c);
					}
				}
				else
				{
					if (c == ',')
					{
						state = STATE_DELIMITER;
					}
					else if (c == '\n' || c == '\r')
					{
						state = STATE_END_OF_LINE;
					}
					else
					{
						value.append(c);
					}
				}
				break;
			}
			case STATE_QUOTE_END:
			{
				ch = in.read();
				if (ch == -1)
					break;
				char c = (char) ch;
				// A doubled quote inside a quoted field stands for one literal quote, so "a""b"
				// yields a"b.
				if (c == '"')
				{
					value.append(c);
					state = STATE_FIELD;
				}
				else if (c == ',')
				{
					state = STATE_DELIMITER;
				}
				else if (c == '\n' || c == '\r')
				{
					state = STATE_END_OF_LINE;
				}
				else
				{
					// Any other character after a closing quote, as in "ab"x, rejects the input.
					throw new CsvFormatException();
				}
				break;
			}
			case STATE_END_OF_LINE:
			{
				values.add(value.toString());
				value = new StringBuilder();
				processRow(folder, values);
				values.clear();
				ch = in.read();
				if (ch == -1)
					break;
				char c = (char) ch;
				// A second break character is skipped, so a CR LF pair ends one row and not two.
				if (c == '\r' || c == '\n')
				{
					ch = in.read();
					if (ch == -1)
						break;
				}
				state = STATE_START;
			}
				break;

			case STATE_DELIMITER:
			{
				values.add(value.toString());
				value = new StringBuilder();
				state = STATE_START;
				ch = in.read();
				break;
			}
			}
		}
		// last row without a trailing line break
		if (value.length() > 0 || !values.isEmpty())
		{
			// For a,b with no final break, DELIMITER stores a, then FIELD reaches the end of input
			// with b still buffered, and this emits the row [a, b].
			values.add(value.toString());
			processRow(folder, values);
		}
		return folder;
	}

	private static final int STATE_START = 1;
	private static final int STATE_FIELD = 2;
	private static final int STATE_QUOTE_END = 3;
	private static final int STATE_END_OF_LINE = 4;
	private static final int STATE_DELIMITER = 5;
}
