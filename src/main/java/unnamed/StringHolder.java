/*
 * Holds one string; the package-visible field lets code in this package replace it.
 */
package unnamed;

public class StringHolder {
   String value;

   public StringHolder(String reference) {
      this.value = reference;
   }

   public String getValue() {
      return this.value;
   }
}
