/*
 * DNS record that answers with the local host's address record for its own record type, and treats
 * its name as local when it equals the host name or a registered service type.
 */
package unnamed;

import java.util.Set;

class ServerNameRecord extends DnsRecordBase
{
   ServerNameRecord(
         final String name,
         final DnsType name_type,
         final DnsClass name_class,
         final boolean name_is_cache_flush)
   {
      super(name, name_type, name_class, name_is_cache_flush);
   }

   @Override
   public void addAnswers(final Context context, final Set hs)
   {
      final AddressRecord addr = context.getLocalHost().getAddressRecord(
            getRecordType(),
            true,
            3600);
      if (addr != null)
         hs.add(addr);
   }

   @Override
   public boolean isLocalName(final Context context)
   {
      // Only this record's name is lowercased; the host name and service type keys are compared as
      // stored, so they match only if already lowercase.
      final String name = getName().toLowerCase();

      if (context.getLocalHost().getName().equals(name)
            || context.getServiceTypes().keySet().contains(name))
         return true;

      return false;
   }
}
