/*
 * Answers a PTR query record by matching its lowercased name, in order, against the local host
 * name, the known service types and the registered services, adding answers to a caller's set.
 */
package unnamed;

import java.util.Set;

class PtrRecordEntry extends DnsRecordBase
{
  PtrRecordEntry(String val, DnsType type, DnsClass dnsClass, boolean flag)
  {
    super(val, type, dnsClass, flag);
  }

  @Override
  public boolean isValid(DnsEntry entry)
  {
    // Any non-null entry counts as valid.
    if (entry != null)
      return true;
    else
      return false;
  }

  @Override
  public void addAnswers(Context context, Set answers)
  {
    String str = getName().toLowerCase();

    // Only this host comparison ignores case.
    if (context.getHostInfo().getName().equalsIgnoreCase(str))
      answers.addAll(context.getHostInfo().createAnswers(isUnique(), 3600));
    else if (context.getServiceTypes().containsKey(str))
    {
      ServiceTypesAnswer answer =
        new ServiceTypesAnswer(getName(), DnsType.TYPE_PTR, getRecordClass(), isUnique());
      answer.addAnswers(context, answers);
    }
    else
    {
      // Any name that is neither the host nor a service type is looked up as a service instance
      // key.
      ServiceInstEntry entry = (ServiceInstEntry) context.getServices().get(str);

      addServiceAnswers(context, answers, entry);
    }
  }

  @Override
  public boolean matches(Context context)
  {
    String str = getName().toLowerCase();

    // Uses case-sensitive equals and skips service types, so a name known only as a service type
    // gives false here.
    if (!context.getHostInfo().getName().equals(str) &&
        !context.getServices().keySet().contains(str))
      return false;

    return true;
  }
}
