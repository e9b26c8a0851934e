/*
 * DNS question record that adds nothing to DnsRecordBase beyond its constructor.
 */
package unnamed;

/**
 * A service question.
 */
class ServiceQuestion extends DnsRecordBase {

    ServiceQuestion(String name, DnsType type, DnsClass clazz, boolean unique) {
        super(name, type, clazz, unique);
    }

}
