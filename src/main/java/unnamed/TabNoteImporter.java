/*
 * Tab-delimited importer that turns each row into a note object whose text is the row's cells
 * joined by newlines.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;

public class TabNoteImporter extends TabDelimitedReader
{

	public TabNoteImporter( DataStore context, Charset charset )
    {
        super(context, charset);
	}

	protected void normalizeLines(java.util.List list)
	{
		// Turn every line-break variant into a newline
		for (int i = 0; i < list.size(); i++)
		{
			// CRLF is replaced before lone CR, so "a\r\nb" becomes "a\nb" rather than two
			// newlines. The two further character codes are also mapped to newline.
			list.set( i,((String)list.get(i)).replace("\r\n", "\n").replace('\r', '\n').replace((char)0x0B, '\n').replace((char)0x00B6, '\n'));
		}
	}
	
	@Override
	protected void processRow( Object group, List cells ) throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException, MalformedDataException, ProtocolException, BlobException, ExportException
	{
        // Every cell, including the last, is followed by a newline. Cells ["x","y"] give "x\ny\n",
        // stored under jlas:note on the new note.
        Object note = context.createObjectOfType(group, "jla:Note");
	    StringBuffer buf = new StringBuffer();
	    for( String cell: (List<String>)cells )
	    {
	        buf.append( cell.replace("\r\n", "\n").replace('\r', '\n'));
	        buf.append('\n');
	    }
	    context.setString( note, "jlas:note", buf.toString() );
	}
	
	
	
	

	
	
}
