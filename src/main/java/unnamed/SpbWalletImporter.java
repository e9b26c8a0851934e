/*
 * Imports a line-based text export into the store. parse creates an "Imported Data" folder, feeds
 * each line to handleLine, and saveRecord turns each buffered record into one typed object. A
 * record is a title line followed by body lines, ended by a blank line or by the end of input. The
 * per-record buffers are shared instance state that flushRecord saves and then clears. saveRecord
 * calls parseFields and then detectType, copies the recognised fields to the new object, and folds
 * the rest into its note through buildNote.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpbWalletImporter extends Importer {

    /**
     * Each label is matched as a prefix at the start of a body line. The value is the rest of the
     * line after one further character.
     */
    private static final String WEB_SITE_LABEL = "Web Site:";
    private static final String USER_NAME_LABEL = "User Name:";
    private static final String PASSWORD_LABEL = "Password:";
    private static final String CARD_NUMBER_LABEL = "Card #:";
    private static final String CARD_TYPE_LABEL = "Card Type:";
    private static final String EXPIRES_LABEL = "Expires:";
    private static final String BANK_LABEL = "Bank:";
    private static final String OWNER_LABEL = "Owner:";
    private static final String PIN_LABEL = "PIN:";
    private static final String CVV_LABEL = "CVV:";
    /**
     * Unlike the other labels, these two do not end with a colon.
     */
    private static final String NAME_LABEL = "Name";
    private static final String COMPANY_LABEL = "Company";
    private static final String HOME_PHONE_LABEL = "Home Phone:";
    private static final String WORK_PHONE_LABEL = "Work Phone:";
    private static final String MOBILE_PHONE_LABEL = "Mobile Phone:";
    private static final String WORK_FAX_LABEL = "Work Fax:";
    private static final String HOME_ADDRESS_LABEL = "Home Address:";
    private static final String WORK_ADDRESS_LABEL = "Work Address:";
    private static final String EMAIL_LABEL = "Email:";
    
    /**
     * Searched in this order, and the first matching prefix wins, so each line gives at most one
     * field.
     */
    private static final String[] FIELD_LABELS = {
        WEB_SITE_LABEL,
        USER_NAME_LABEL,
        PASSWORD_LABEL,
        CARD_NUMBER_LABEL,
        CARD_TYPE_LABEL,
        EXPIRES_LABEL,
        BANK_LABEL,
        OWNER_LABEL,
        PIN_LABEL,
        CVV_LABEL,
        NAME_LABEL,
        COMPANY_LABEL,
        HOME_PHONE_LABEL,
        WORK_PHONE_LABEL,
        MOBILE_PHONE_LABEL,
        WORK_FAX_LABEL,
        HOME_ADDRESS_LABEL,
        WORK_ADDRESS_LABEL,
        EMAIL_LABEL};
    
    private static final char NEWLINE = '\n';
    /**
     * In STATE_NONE, the next non-empty line starts a record as its title. In STATE_SECTION,
     * non-empty lines are body lines of the current record.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SECTION = 1;
    
    /**
     * Starts as STATE_NONE, so the first non-empty input line becomes a title.
     */
    private int state;
    /**
     * Path passed to resolvePath for every saved record. It keeps its initial value until the
     * first blank line, then stays "Detected Items" for the rest of the input.
     */
    private String section = "";
    /**
     * Null means no record is pending, and flushRecord saves only when this is set.
     */
    private String title;
    /**
     * Body lines of the current record in input order, which parseFields turns into fields.
     */
    private List lines = new ArrayList();
    private List notes = new ArrayList();
    /**
     * Body lines that matched no label; buildNote appends them to the note of typed items.
     */
    private List extraLines = new ArrayList();
    /**
     * Created once per parse; it is the parent passed to resolvePath and the value parse returns.
     */
    Object importedFolder;

    public SpbWalletImporter(DataStore context) {
        super(context, Charset.forName("UTF-16"));
    }

    /**
     * Reads records separated by empty lines into a new "Imported Data" folder.
     */
    @Override
    public Object parse(Reader reader) 
            throws IOException, StorageException, FormatException, 
                    CorruptedDatabaseException, ParseException, MissingChildException, 
                    ProtocolException, BlobException, ExportException {
        
        // Create a folder to contain the imports
        importedFolder = context.createFolder(context.getRoot(), "Imported Data");

        BufferedReader in = new BufferedReader(reader);
        
        String line;
        while((line = in.readLine()) != null) {
            handleLine(line);
        }

        // The last record may end at the end of input without a blank line, so it is saved here.
        // Without this call that record would be dropped.
        flushRecord();
        
        return importedFolder;
    }
    
    /**
     * Saving must come before clearing because saveRecord reads the buffers. With no title the
     * call does nothing, so runs of blank lines create no empty records.
     */
    private void flushRecord() 
            throws StorageException, FormatException, CorruptedDatabaseException, 
                    ParseException, MissingChildException, ProtocolException, 
                    BlobException, ExportException { 
        if (title != null) {
            saveRecord();
            title = null;
            lines.clear();
            notes.clear();
            extraLines.clear();
        }
    }
    
    /**
     * Example: the lines "Mail", "Web Site: x", "", "Bank" save a record titled Mail with one body
     * line when the blank line arrives. They then start a record titled Bank, which is saved by
     * the next blank line or by parse.
     */
    private void handleLine(String line) 
            throws StorageException, FormatException, CorruptedDatabaseException, 
                    ParseException, MissingChildException, ProtocolException, 
                    BlobException, ExportException {
        
        // Empty lines signal a new record.
        if (line.length() == 0) {
            flushRecord();
            // Reset so that the next non-empty line is read as a new title.
            state = STATE_NONE;
            section = "Detected Items";
        } else { 
            if (state == STATE_SECTION) {
                lines.add(line);
            } else {
                // On the paths shown, title is already null here, because every return to
                // STATE_NONE follows a flush.
                flushRecord();
                title = line;
                state = STATE_SECTION;
            }
        }
    }

    /**
     * Called only from flushRecord while title is set. One object is created per record, and
     * detectType chooses its type.
     */
    private void saveRecord() 
            throws StorageException, FormatException, CorruptedDatabaseException, 
                    ParseException, MissingChildException, ProtocolException, 
                    BlobException, ExportException {

        // Determine where to store item in
        Object folder = resolvePath(importedFolder, section);
        
        // Create best object to represent this entry
        Map fields = parseFields();
        
        String tag = detectType(fields);
        if ("jla:Note".equals(tag)) {
            Object note = context.createObjectOfType(folder, "jla:Note");
            // The note keeps the record verbatim: the title, every body line including labelled
            // ones, then notes, each ending in a newline. extraLines is not added because lines
            // already holds those lines.
            StringBuffer sb = new StringBuffer();
            sb.append(title);
            sb.append(NEWLINE);
            for (Iterator i = lines.iterator(); i.hasNext();) {
                String l = (String) i.next();
                sb.append(l);
                sb.append(NEWLINE);
            }
            for (Iterator i = notes.iterator(); i.hasNext();) {
                String l = (String) i.next();
                sb.append(l);
                sb.append(NEWLINE);
            }
            context.setString(note, "jlas:note", sb.toString());
        } else if ("jla:Password".equals(tag)) {
            Object password = context.createObjectOfType(folder, "jla:Password");

            context.setString(password, "jlas:title", title);
            
            context.setString(password, "jlas:user", (String) fields.get(USER_NAME_LABEL));
            // Each consumed key is removed so that buildNote lists only the fields this type does
            // not map.
            fields.remove(USER_NAME_LABEL);
            
            context.setString(password, "jlas:pass", (String) fields.get(PASSWORD_LABEL));
            fields.remove(PASSWORD_LABEL);
            
            context.setString(password, "jlas:location", (String) fields.get(WEB_SITE_LABEL));
            fields.remove(WEB_SITE_LABEL);

            String note =  buildNote(fields);
            // The note is stored and jla:HasNote removed only when buildNote produced text.
            if (note.length() > 0) {
                context.setString(password, "jlas:note", note);
                context.removeKey(password, "jla:HasNote");
            }
        } else if ("jla:CreditCard".equals(tag)) {
            // Seven card fields are mapped; for any absent label, fields.get passes null to
            // setString.
            Object card = context.createObjectOfType(folder, "jla:CreditCard");
            
            context.setString(card, "jlas:title", title);
            
            context.setString(card, "jlas:number", (String) fields.get(CARD_NUMBER_LABEL));
            fields.remove(CARD_NUMBER_LABEL);

            context.setString(card, "jla:expiry", (String) fields.get(EXPIRES_LABEL));
            fields.remove(EXPIRES_LABEL);

            context.setString(card, "jlas:holder", (String) fields.get(OWNER_LABEL));
            fields.remove(OWNER_LABEL);

            context.setString(card, "jlas:pin", (String) fields.get(PIN_LABEL));
            fields.remove(PIN_LABEL);

            context.setString(card, "jlas:bank", (String) fields.get(BANK_LABEL));
            fields.remove(BANK_LABEL);
            
            context.setString(card, "jlas:brand", (String) fields.get(CARD_TYPE_LABEL));
            fields.remove(CARD_TYPE_LABEL);
            
            context.setString(card, "jlas:code", (String) fields.get(CVV_LABEL));
            fields.remove(CVV_LABEL);
            
            String note =  buildNote(fields);
            if (note.length() > 0) {
                context.setString(card, "jlas:note", note);
                context.removeKey(card, "jla:HasNote");
            }
        } else if ("jla:Contact".equals(tag)) {
            // The contact's name comes from the Name field rather than from the title line.
            Object contact = context.createObjectOfType(folder, "jla:Contact");
            
            context.setString(contact, "jlas:name", (String) fields.get(NAME_LABEL));
            fields.remove(NAME_LABEL);
            
            context.setString(contact, "jlas:email", (String) fields.get(EMAIL_LABEL));
            fields.remove(EMAIL_LABEL);
            
            context.setString(contact, "jlas:telcell", (String) fields.get(MOBILE_PHONE_LABEL));
            fields.remove(MOBILE_PHONE_LABEL);
            
            context.setString(contact, "jlas:org", (String) fields.get(COMPANY_LABEL));
            fields.remove(COMPANY_LABEL);
            
            context.setString(contact, "jlas:telwork", (String) fields.get(WORK_PHONE_LABEL));
            fields.remove(WORK_PHONE_LABEL);
            
            context.setString(contact, "jlas:faxwork", (String) fields.get(WORK_FAX_LABEL));
            fields.remove(WORK_FAX_LABEL);
            
            context.setString(contact, "jlas:adrwork", (String) fields.get(WORK_ADDRESS_LABEL));
            fields.remove(WORK_ADDRESS_LABEL);
            
            context.setString(contact, "jlas:telhome", (String) fields.get(HOME_PHONE_LABEL));
            fields.remove(HOME_PHONE_LABEL);
            
            context.setString(contact, "jlas:adrhome", (String) fields.get(HOME_ADDRESS_LABEL));
            fields.remove(HOME_ADDRESS_LABEL);
            
            String note =  buildNote(fields);
            if (note.length() > 0) {
                context.setString(contact, "jlas:note", note.toString());
                context.removeKey(contact, "jla:HasNote");
            }
        } else if ("jla:Bookmark".equals(tag)) {
            // For bookmarks, only the title and Web Site are mapped; every other field goes to the
            // note.
            Object bookmark = context.createObjectOfType(folder, "jla:Bookmark");
            
            context.setString(bookmark, "jlas:title", title);

            context.setString(bookmark, "jlas:location", (String) fields.get(WEB_SITE_LABEL));
            fields.remove(WEB_SITE_LABEL);
            
            String note =  buildNote(fields);
            if (note.length() > 0) {
                context.setString(bookmark, "jlas:note", note.toString());
                context.removeKey(bookmark, "jla:HasNote");
            }
        }
    }
    
    /**
     * Example: a leftover "Bank:" field with value Acme gives the line "Bank: Acme", followed by
     * the notes lines and then extraLines. HashMap iteration order is unspecified, so leftover
     * fields may appear in any order. The result is an empty string when no fields, notes or extra
     * lines remain.
     */
    private String buildNote(Map fields) {
        StringBuffer sb = new StringBuffer();
        Set keys = fields.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String n = (String) i.next();
            sb.append(n);
            sb.append(' ');
            sb.append((String) fields.get(n));
            sb.append(NEWLINE);
        }
        for (Iterator i = notes.iterator(); i.hasNext();) {
            String n = (String) i.next();
            sb.append(n);
            sb.append(NEWLINE);
        }
        for (Iterator i = extraLines.iterator(); i.hasNext();) {
            String n = (String) i.next();
            sb.append(n);
            sb.append(NEWLINE);
        }
        return sb.toString();
    }
    
    /**
     * Attempt to detect type of object we should create.
     */
    private String detectType(Map fields) {
        // Checks run in priority order. A record with Card #, Expires, User Name and Password
        // becomes a credit card. A record with Web Site, User Name and Password becomes a password
        // whose location is the site. Only Web Site without those combinations makes a bookmark,
        // and anything else is a note.
        Set keys = fields.keySet();
        if (keys.contains(CARD_NUMBER_LABEL) && keys.contains(EXPIRES_LABEL)) {
            return "jla:CreditCard";
        } else if (keys.contains(USER_NAME_LABEL) && keys.contains(PASSWORD_LABEL)) {
            return "jla:Password";
        } else if (keys.contains(NAME_LABEL) && 
                (keys.contains(COMPANY_LABEL) || 
                        keys.contains(EMAIL_LABEL) || 
                        keys.contains(MOBILE_PHONE_LABEL) || 
                        keys.contains(WORK_PHONE_LABEL) || 
                        keys.contains(HOME_PHONE_LABEL))){
            return "jla:Contact";
        } else if (keys.contains(WEB_SITE_LABEL)) { 
            return "jla:Bookmark";
        } else {
            return "jla:Note";
        }
    }
    
    /**
     * Worked example: "PIN: 1234" matches "PIN:" (length 4), is longer than 5, and gives the value
     * "1234" from index 5. A bare "PIN:" or "PIN: " fails the length check and goes to extraLines.
     * A repeated label overwrites the earlier value in the map.
     */
    private Map parseFields() {
        Map result = new HashMap();
        for (Iterator i = lines.iterator(); i.hasNext();) {
            String line = (String) i.next();
            boolean found = false;
            for (int j = 0; j < FIELD_LABELS.length; j++) {
                String label = FIELD_LABELS[j];
                if (line.startsWith(label) && line.length() > label.length() + 1) {
                    result.put(label, line.substring(label.length() + 1));
                    found = true;
                    break;
                }
            }
            if (!found) {
                extraLines.add(line);
            }
        }
        return result;
    }
}
