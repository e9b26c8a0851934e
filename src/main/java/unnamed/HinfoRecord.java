/*
 * DNS host info record that holds a CPU string and an OS string as plain data. It adds nothing to
 * outgoing messages and reports false for both query and response handling. Two records compare
 * equal by both strings, are written as one space-joined text, and are exposed as a two-entry
 * property map from which a record event is built.
 */
package unnamed;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

//
// Host Info (HINFO) Records.
//
public class HinfoRecord
      extends DnsRecord
{
   String os;
   String cpu;


   public HinfoRecord(
         final String name,
         final DnsClass clazz,
         final boolean cache_flush,
         final int ttl,
         final String cpu,
         final String os)
   {
      super(name, DnsType.TYPE_HINFO, clazz, cache_flush, ttl);
      this.cpu = cpu;
      this.os = os;
   }

   @Override
   OutgoingMessage addAnswer(final Context ctx, final MessageSection section, final InetAddress source, final int port, final OutgoingMessage msg)
   {
      // Adds no answer; the message comes back unchanged.
      return msg;
   }


   @Override
   boolean handleQuery(final Context ctx, final long ttl)
   {
      return false;
   }

   @Override
   boolean handleResponse(final Context ctx)
   {
      return false;
   }

   @Override
   boolean sameValue(final DnsRecord other)
   {
      // Assumes other is a HinfoRecord and that cpu and os are non-null on both records.
      final HinfoRecord that = (HinfoRecord) other;
      return (this.cpu.equals(that.cpu) && this.os.equals(that.os));
   }


   @Override
   public boolean isSingleValued()
   {
      return true;
   }


   @Override
   void write(final MessageWriter wrt)
   {
      // For cpu "x86" and os "Linux" the written text is "x86 Linux".
      final String txt = this.cpu + " " + this.os;
      wrt.writeText(txt, 0, txt.length());
   }


   @Override
   public PropertyValue createValue(final boolean deleted)
   {
      final Map p = new HashMap(2);
      p.put("cpu", this.cpu);
      p.put("os", this.os);
      return new PropertyValueImpl(getQualifiedName(), 0, 0, 0, deleted, p);
   }

   @Override
   public BaseEvent createEvent(final Context ctx)
   {
      // The context is set on the value so the event built from it carries that context.
      final PropertyValue val = this.createValue(false);
      ((PropertyValueImpl) val).setContext(ctx);
      return new RecordEvent(
            ctx,
            val.getName(),
            val.getGroup(),
            val);
   }

   @Override
   protected void appendDetails(final StringBuilder builder)
   {
      super.appendDetails(builder);
      // Appends after the base details, for example cpu: 'x86' os: 'Linux'.
      builder.append(" cpu: '" + this.cpu + "' os: '" + this.os + "'");
   }
}
