/*
 * DNS record whose addAnswers fills a set from the shared context. Every record held in the
 * context is added first. A service enumeration query then adds one PTR record per registered
 * service type under the DNS-SD services name. An instance query whose name matches the host's
 * address adds A and/or AAAA records, and any other query falls back to the default answers.
 */
package unnamed;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Set;

class ServiceTypesAnswer extends DnsRecordBase {
	

	ServiceTypesAnswer(String name, DnsType type, DnsClass clazz, boolean unique) {
		super(name,type,clazz,unique);
	}	

	@Override
	public void addAnswers(Context context,Set answers) {
		for ( PropertyValue value : (Collection<PropertyValue>) context.getRecords().values()) {
			addAnswer(context,answers, (PropertyValueImpl) value);
		}
		if ( isServiceEnumeration() ) {
			for (String key : (Set<String>) context.getServices().keySet() ) {
				ServiceEntry entry = (ServiceEntry) context.getServices().get( key );
				answers.add( new PtrRecord("_services._dns-sd._udp.local.",DnsClass.CLASS_IN,false,3600,entry.getServiceType()));
			}
		}
		else if ( isInstanceQuery()) {
			String requestedInstance = (String) getProperties().get(ServiceProperty.Instance);
			if ( requestedInstance != null && requestedInstance.length()>0 ) {
				InetAddress addr = context.getHost().getAddress();
				// The comparison with the host's textual address ignores case. With no address it
				// can never match, because the requested instance is non-empty here.
				if ( requestedInstance.equalsIgnoreCase( addr!=null ? addr.getHostAddress() : "" )) {
					if (isIpv4Enabled()) {
						answers.add(context.getHost().createRecord(DnsType.TYPE_A,false,3600));
					}
					if (isIpv6Enabled()) {
						answers.add(context.getHost().createRecord(DnsType.TYPE_AAAA,false,3600));
					}
				}
			}
		}
		else {
			addDefaultAnswers();
		}
	}
}
