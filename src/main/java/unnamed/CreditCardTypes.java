package unnamed;

/**
 * Declares the credit card item type: property keys, the field layout shown in the editor, and the
 * registered TypeInfo.
 */
public class CreditCardTypes
{
   /**
    * Assigned once by the static initializer below, after FIELDS has been built.
    */
   static TypeInfo CREDIT_CARD;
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
    * then the notes section. The boolean argument differs per field, so check the ValueColumn
    * constructor before changing it.
    */
   private static FieldDescriptor[] FIELDS =
   {
         new ValueColumn(TITLE, "Title", false, FieldKind.TITLE, FontStyle.STRONG),
         new ValueColumn(BRAND, "Brand", false, FieldKind.TITLE, FontStyle.EMPHASIZED),
         new ValueColumn(BANK, "Bank", false, FieldKind.TITLE),
         new ValueColumn(NUMBER, "Card number", false, FieldKind.SECRET_NUMBER, FontStyle.STRONG),
         new ValueColumn(HOLDER, "Cardholder's name", false, FieldKind.PERSON_NAME),
         new ValueColumn(EXPIRY, "Valid thru", true, FieldKind.TEXT),
         new ValueColumn(CODE, "Security code", true , FieldKind.SECRET_NUMBER),
         new ValueColumn(PIN, "PIN", true , FieldKind.SECRET_NUMBER),
         new ValueColumn(PASS, "Password", true , FieldKind.PASSWORD),
         new ValueColumn(TEL, "Phone", true , FieldKind.PHONE),
         new LabelModel("Custom", false, IconKey.CUSTOM_SECTION),
         new CustomField("1"),
         new CustomField("2"),
         new CustomField("3"),
         new CustomField("4"),
         new CustomField("5"),
         new LabelModel("Notes", true, IconKey.NOTE),
         new NoteField("jla:HasNote"),
   };

   /**
    * Runs after FIELDS is initialized because static initializers execute in textual order; moving
    * this block above FIELDS would pass null.
    */
   static
   {
      CREDIT_CARD = new TypeInfo(CREDIT_CARD_TYPE, "Credit card", true, IconKey.CREDIT_CARD, null, FIELDS);
   }


   /**
    * The title is stored under TITLE on the given entry of the store.
    */
   public static String getTitle(final DataStore item, final Object entry)
   {
      return item.getString(entry, TITLE);
   }

}
