package unnamed;

import java.nio.charset.Charset;

/**
 * Base of the Palm Desktop contact CSV importers.
 */
public abstract class ContactCsvImporter extends CsvReader
{
	protected ContactCsvImporter(DataStore store, Charset charset)
	{
		// The charset is handed to CsvReader unchanged.
		super(store, charset);
	}
}
