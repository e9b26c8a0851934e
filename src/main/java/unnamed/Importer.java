package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the import readers: reads a file in the given charset into a new folder of the store.
 */
public abstract class Importer
{
	protected final DataStore context;
	protected final Charset charset;
	/**
	 * Folders already found or created by resolvePath, keyed by base folder and path.
	 */
	private Map paths = new HashMap();

	protected Importer(DataStore context, Charset charset)
	{
		this.context = context;
		this.charset = charset;
	}

	/**
	 * Reads the whole input and returns the folder that holds the imported items.
	 */
	public abstract Object parse(Reader in) throws IOException;

	public Object importFile(File f) throws IOException
	{
		// The file is decoded with the importer's charset, not the platform default.
		Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), charset));
		try
		{
			return parse(r);
		}
		finally
		{
			// The reader is closed whether parse returns or throws; an exception from close
			// replaces one from parse.
			r.close();
		}
	}

	/**
	 * Returns the folder below base named by a path of titles joined by " > ", as the CSV export
	 * writes it, creating missing folders. An empty path is base itself.
	 */
	protected Object resolvePath(Object base, String path)
	{
		// Surrounding spaces are dropped, so a path of only spaces gives base itself.
		path = path.trim();
		if (path.length() == 0)
		{
			return base;
		}
		Object node = base;
		// The key grows with each part: "A > B" is looked up as " > A" and then " > A > B", so
		// equal titles under different parents stay apart.
		String key = "";
		// Only the exact separator " > " splits, so "A>B" is one folder title.
		for (String part : path.split(" > "))
		{
			key = key + " > " + part;
			// The key pairs base with the whole prefix, so the same path under another base is
			// resolved again.
			Object child = paths.get(Arrays.asList(base, key));
			if (child == null)
			{
				// The first folder with a matching title is reused; a new one is made only when
				// none matches.
				for (Object o : context.listChildren(node))
				{
					if (context.isFolder(o) && part.equals(FolderUtils.getTitle(context, o)))
					{
						child = o;
						break;
					}
				}
				if (child == null)
				{
					child = context.createFolder(node, part);
				}
				paths.put(Arrays.asList(base, key), child);
			}
			node = child;
		}
		return node;
	}

	/**
	 * Returns the first custom field of the item's type that holds no value yet, or null.
	 */
	protected CustomField getCustomField(Object item) throws ParseException
	{
		TypeInfo type = (TypeInfo) TypeRegistry.types.get(context.getType(item));
		// Fields are tried in type order, so the first free custom field is always the one filled.
		for (Object f : type.fields)
		{
			if (f instanceof CustomField && !((CustomField) f).hasValue(context, item))
			{
				return (CustomField) f;
			}
		}
		return null;
	}

	/**
	 * Moves a non-empty column into a free custom field of the item under the given label and
	 * then blanks the column so it is not used again. Nothing changes if no custom field is free.
	 */
	protected void addCustomField(Object item, List row, int col, String label) throws ParseException
	{
		String value = (String) row.get(col);
		// A null or empty column is skipped and stays as it is.
		if (value != null && value.length() != 0)
		{
			CustomField field = getCustomField(item);
			if (field != null)
			{
				field.setLabel(label, context, item);
				field.setValue(value, context, item);
				// Blanking the column means code that reads the row afterwards, such as note
				// building, finds it empty.
				row.set(col, "");
			}
		}
	}
}
