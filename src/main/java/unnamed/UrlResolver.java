/*
 * Contract for turning a URL string and a title into a URL.
 */
package unnamed;

import java.net.URL;

public interface UrlResolver {

    public URL resolve(String url, String title);
    
}
