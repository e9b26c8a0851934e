/*
 * Reads tab-separated text into an "Imported Data" folder under the store root and passes each row
 * to processRow. It uses the same lookahead state machine as the comma reader but has no quoting,
 * so tab (9) always splits fields and CR (13) or LF (10) always ends a row. Field text is taken as
 * is, and the folder is returned even for empty input.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class TabDelimitedReader extends Importer {

   protected TabDelimitedReader(DataStore db, Charset charset) {
      super(db, charset);
   }

   protected abstract void processRow(Object folder, List values) throws CorruptedDatabaseException, FormatException, StorageException, ParseException, ExportException, MalformedDataException, ProtocolException, BlobException, ImportException;

   @Override
   public Object parse(Reader in) throws IOException, CorruptedDatabaseException, FormatException, StorageException, ParseException, ExportException, MalformedDataException, ProtocolException, BlobException, ImportException {
      Object folder = this.context.createFolder(this.context.getRoot(), "Imported Data");
      StringBuilder value = new StringBuilder();
      ArrayList values = new ArrayList();
      int state = STATE_START;
      // START uses the character already held in ch; FIELD, END_OF_LINE and TAB read the next one
      // themselves.
      int ch = in.read();

      while(ch != -1) {
         switch(state) {
         case STATE_START:
            // A tab at the start of a field means the field is empty, and TAB stores an empty
            // string for it.
            if(ch != 10 && ch != 13) {
               if(ch == 9) {
                  state = STATE_TAB;
               } else {
                  value.append((char)ch);
                  state = STATE_FIELD;
               }
            } else {
               state = STATE_END_OF_LINE;
            }
            break;
         case STATE_FIELD:
            // At end of input the switch is left with the field still buffered, and the loop test
            // then stops the parse.
            ch = in.read();
            if(ch == -1) {
               break;
            }

            if(ch == 9) {
               state = STATE_TAB;
            } else if(ch != 10 && ch != 13) {
               value.append((char)ch);
            } else {
               state = STATE_END_OF_LINE;
            }
            break;
         // Only the states 1, 2, 4 and 5 are ever set, so this branch does nothing.
         default:
            break;
         case STATE_END_OF_LINE:
            values.add(value.toString());
            value = new StringBuilder();
            this.processRow(folder, values);
            // The list is reused for the next row, so processRow implementations that keep it must
            // copy it.
            values.clear();
            ch = in.read();
            if(ch == -1) {
               break;
            }

            // A second break character is skipped, so CR LF ends one row and not two.
            if(ch == 13 || ch == 10) {
               ch = in.read();
               if(ch == -1) {
                  break;
               }
            }

            state = STATE_START;
            break;
         case STATE_TAB:
            values.add(value.toString());
            value = new StringBuilder();
            state = STATE_START;
            ch = in.read();
         }
      }

      // last row without a trailing line break
      if(value.length() > 0 || !values.isEmpty()) {
         // For x<tab><tab>y and LF, the rows go [x, "", y] and then nothing, because the buffer
         // and the list are both empty here; without the final LF, this step emits that row
         // instead.
         values.add(value.toString());
         this.processRow(folder, values);
      }

      return folder;
   }

   private static final int STATE_START = 1;
   private static final int STATE_FIELD = 2;
   private static final int STATE_END_OF_LINE = 4;
   private static final int STATE_TAB = 5;
}
