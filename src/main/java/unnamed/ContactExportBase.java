package unnamed;

import java.nio.charset.Charset;

/**
 * Base of the Palm Desktop contact CSV importers.
 */
public abstract class ContactExportBase extends CsvReader
{
	protected ContactExportBase(DataStore store, Charset charset)
	{
		super(store, charset);
	}
}
