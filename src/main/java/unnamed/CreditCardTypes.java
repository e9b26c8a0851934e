package unnamed;

/**
 * Declares the credit card item type: property keys, the field layout shown in the editor, and the
 * registered ItemType.
 */
public class CreditCardTypes
{
   /**
    * Assigned once by the static initializer below, after FIELDS has been built.
    */
   static ItemType CREDIT_CARD;
   public static final String CREDIT_CARD_TYPE = "jla:CreditCard";
   
   public static final String TITLE = "jlas:title";
   public static final String BRAND = "jlas:brand";
   public static final String BANK  = "jlas:bank";
   public static final String NUMBER = "jlas:number";
   public static final String HOLDER = "jlas:holder";
   /**
    * This key uses the "jla:" prefix, unlike the other field keys, which use "jlas:".
    */
   public static final String EXPIRY  = "jla:expiry";
   public static final String CODE   = "jlas:code";
   public static final String PIN   = "jlas:pin";
   public static final String PASS   = "jlas:pass";
   public static final String TEL    = "jlas:tel";

   /**
    * Order here is display order: property fields, then a custom section with five numbered slots,
    * then the notes section. The boolean argument differs per field, so check the PropertyField
    * constructor before changing it.
    */
   private static FieldDescriptor[] FIELDS =
   {
         new PropertyField(TITLE, "Title", false, ValueType.TITLE, TextStyle.STRONG),
         new PropertyField(BRAND, "Brand", false, ValueType.TITLE, TextStyle.EMPHASIZED),
         new PropertyField(BANK, "Bank", false, ValueType.TITLE),
         new PropertyField(NUMBER, "Card number", false, ValueType.SECRET_NUMBER, TextStyle.STRONG),
         new PropertyField(HOLDER, "Cardholder's name", false, ValueType.PERSON_NAME),
         new PropertyField(EXPIRY, "Valid thru", true, ValueType.TEXT),
         new PropertyField(CODE, "Security code", true , ValueType.SECRET_NUMBER),
         new PropertyField(PIN, "PIN", true , ValueType.SECRET_NUMBER),
         new PropertyField(PASS, "Password", true , ValueType.PASSWORD),
         new PropertyField(TEL, "Phone", true , ValueType.PHONE),
         new SectionField("Custom", false, IconType.CUSTOM_SECTION),
         new CustomField("1"),
         new CustomField("2"),
         new CustomField("3"),
         new CustomField("4"),
         new CustomField("5"),
         new SectionField("Notes", true, IconType.NOTE),
         new NoteField("jla:HasNote"),
   };

   /**
    * Runs after FIELDS is initialized because static initializers execute in textual order; moving
    * this block above FIELDS would pass null.
    */
   static
   {
      CREDIT_CARD = new ItemType(CREDIT_CARD_TYPE, "Credit card", true, IconType.CREDIT_CARD, null, FIELDS);
   }


   /**
    * The title is stored under TITLE on the given entry of the store.
    */
   public static String getTitle(final DataStore item, final Object entry)
   {
      return item.getString(entry, TITLE);
   }

}
