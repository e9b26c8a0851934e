/*
 * Property key constants for a stored user name and password.
 */
package unnamed;

public class UserCredentialKeys
{
   public static final String USER = "jlas:user";
   public static final String PASS = "jlas:pass";

}
