/*
 * Repeatedly asks the network for one service's SRV and TXT records until the request counts as
 * resolved. Once the request has a host name, it also asks for that host's A and AAAA records.
 * Records of the same kinds already in the Context's cache are added as known answers. Canceling
 * withdraws the request from the Context unless it is complete.
 */
package unnamed;

public class ServiceInfoResolver extends DnsTimerTask {
  private final PropertyValueImpl request;

  public ServiceInfoResolver(Context dnsLocation, PropertyValueImpl request) {
    super(dnsLocation);
    this.request = request;
    // Before any timer run, the request is attached to the Context and registered under an ANY/IN
    // question for its name.
    request.attachTo(getLocation());
    getLocation().addQuery(request, DnsRecordBase.create(
        request.getName(), DnsType.TYPE_ANY, DnsClass.CLASS_IN, false));
  }

  @Override
  public String describe() {
    return "ServiceInfoResolver(" + (getLocation() != null ? getLocation().getName() : "") + ")";
  }

  @Override
  public boolean cancel() {
    boolean success = super.cancel();
    if (!request.isComplete()) {
      getLocation().removeQuery(request);
    }
    return success;
  }

  @Override
  protected FlagWriter addKnownAnswers(FlagWriter out) {
    FlagWriter rep = out;
    if (!request.isResolved()) {
      // The timestamp taken here is passed along with each of the cache lookups below.
      long now = System.currentTimeMillis();
      rep = addAnswer(rep, (DnsRecord)getLocation().getCache().getRecord(request.getName(), DnsType.TYPE_SRV, DnsClass.CLASS_IN), now);
      rep = addAnswer(rep, (DnsRecord)getLocation().getCache().getRecord(request.getName(), DnsType.TYPE_TXT, DnsClass.CLASS_IN), now);
      if (request.getHostName().length() > 0) {
        rep = addAnswer(rep, (DnsRecord)getLocation().getCache().getRecord(request.getHostName(), DnsType.TYPE_A, DnsClass.CLASS_IN), now);
        rep = addAnswer(rep, (DnsRecord)getLocation().getCache().getRecord(request.getHostName(), DnsType.TYPE_AAAA, DnsClass.CLASS_IN), now);
      }
    }
    return rep;
  }

  @Override
  protected FlagWriter fillQuestions(FlagWriter out) {
    FlagWriter rep = out;
    // Once the request is resolved, no questions are added at all.
    if (!request.isResolved()) {
      rep = addQuestion(rep, DnsRecordBase.create(request.getName(), DnsType.TYPE_SRV, DnsClass.CLASS_IN, false));
      rep = addQuestion(rep, DnsRecordBase.create(request.getName(), DnsType.TYPE_TXT, DnsClass.CLASS_IN, false));
      if (request.getHostName().length() > 0) {
        rep = addQuestion(rep, DnsRecordBase.create(request.getHostName(), DnsType.TYPE_A, DnsClass.CLASS_IN, false));
        rep = addQuestion(rep, DnsRecordBase.create(request.getHostName(), DnsType.TYPE_AAAA, DnsClass.CLASS_IN, false));
      }
    }
    return rep;
  }

  @Override
  protected String getTaskName() {
    // Guards against a null request when naming the task.
    return "querying service info: " + (request != null ? request.getName() : "null");
  }
}
