/*
 * Builds the query that asks for the PTR records of one service name and adds the services the
 * context already knows as known answers. addKnownAnswers and fillQuestions each take a FlagWriter
 * and return the writer to continue with, which may be a different instance from the one passed
 * in.
 */
package unnamed;

import java.util.Collection;

/**
 * Queries for the PTR records of a given service name, supplying the
 * known answers.
 */

public class ServiceQueryResolver extends DnsTimerTask {

    private final String serviceName;

    public ServiceQueryResolver(Context context, String serviceName) {
        super(context);
        this.serviceName = serviceName;
    }

    @Override
    public String describe() {
        // Falls back to an empty name when there is no context, so describing the task never needs
        // one.
        return "ServiceResolver(" + (getContext() != null ? getContext().getName() : "") + ")";
    }

    @Override
    protected FlagWriter addKnownAnswers(FlagWriter writer) {
        FlagWriter output = writer;

        long now = System.currentTimeMillis();

        // Adds one PTR record per registered service, built from its name and path in class IN and
        // not unique; every record gets the same fixed 3600 value and the same timestamp. The
        // writer returned by each call is the one passed to the next call.
        for (PropertyValue value : (Collection<PropertyValue>) getContext().getServices().values())
            output = applyNameTimeWithRetry(
                output,
                new PointerRecord(
                    value.getName(),
                    DnsClass.CLASS_IN,
                    false,
                    3600,
                    value.getPath()
                ),
                now
            );

        return output;
    }

    @Override
    protected FlagWriter fillQuestions(FlagWriter writer) {
        // Asks a single question: the PTR records for serviceName in class IN, not unique.
        return applyObjectWithRetry(
            writer,
            DnsRecordBase.create(serviceName, DnsType.TYPE_PTR, DnsClass.CLASS_IN, false)
        );
    }

    @Override
    protected String getTaskName() {
        return "querying service";
    }

}
