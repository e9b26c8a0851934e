/*
 * Static text-encoding helpers: URL-encoding of a value as UTF-8 with spaces written as %20, and
 * Base64 of raw bytes or of a string packed two bytes per char.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;

public class Encoding {

    public static String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String urlEncode ( String value ) {
        try {
            // URLEncoder writes a space as "+", so swapping "+" for "%20" is safe: a literal plus
            // in the input is already encoded as %2B.
            return URLEncoder.encode( value, "UTF-8" ).replace( "+", "%20" );
        } catch ( UnsupportedEncodingException e ) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new Error( e );
        }
    }

    public static String base64EncodeChars ( String value ) {

        byte[] data = new byte[value.length() * 2];

        int c = 0;
        for ( int i = 0; i < value.length(); i++ ) {
            char ch = value.charAt( i );

            // Each char is stored high byte first, so 'A' (0x0041) becomes 0x00, 0x41.
            data[c++] = (byte)( ch >>> 8 & 0xFF );
            data[c++] = (byte)( ch & 0xFF );
        }

        // The false flag asks for one unbroken Base64 line with no chunk separators.
        byte[] n = Base64.encodeBase64( data, false );

        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < n.length; i++ ) {
            buf.append( (char)n[i] );
        }
        return buf.toString();
    }

    public static String base64Encode ( byte[] bytes ) {

        byte[] n = Base64.encodeBase64( bytes, false );

        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < n.length; i++ ) {
            buf.append( (char)n[i] );
        }
        return buf.toString();
    }

    public static String base64DecodeChars ( String value ) {
        byte[] d = Encoding.base64DecodeBytes( value );
        StringBuffer buf = new StringBuffer();
        for ( int c = 0; c < d.length; /*nop*/) {
            char v = (char)d[c++];
            // Rebuilds a char from a high/low pair; the input must hold an even byte count, as
            // base64EncodeChars produces.
            char ch = (char)( v << 8 | ( d[c++] & 0xFF ) );
            buf.append( ch );
        }
        return buf.toString();
    }

    public static byte[] base64DecodeBytes ( String value ) {
        byte[] data = new byte[value.length()];

        for ( int i = 0; i < value.length(); i++ ) {
            // Only the low 8 bits of each char are kept, which is enough because Base64 text is
            // ASCII.
            data[i] = (byte)value.charAt( i );
        }

        return Base64.decodeBase64( data );
    }

}
