/*
 * A repeating timer task that starts in state CANCELING_1, runs at once and then every second.
 * Both process overloads walk the item references matched under the task's root id, taken from the
 * context's nodes or from a given property value, and pass one FlagWriter through visit for each.
 * step moves the state forward and cancels the task once the new state is not retryable. Errors
 * only reset the context's timeout.
 */
package unnamed;

import java.util.Iterator;
import java.util.Timer;
import java.util.logging.Logger;

public class CancelerTask extends BaseTask {

    static Logger LOGGER = Logger.getLogger(CancelerTask.class.getName());
    
	public CancelerTask(Context context) {
	    super(context, 0);
		setState(Options.CANCELING_1);
		setNextState(Options.CANCELING_1);
	}

	@Override
	public String describe() {
		return "Canceler("+((getContext()!=null)?getContext().getName():"")+")";
	}

    @Override
    public String toString() {
        return super.toString()+" state: "+getState();
    }
	
	@Override
	public void schedule(Timer timer) {
	    // A delay of 0 and a period of 1000 ms: the first run starts at once, and later runs
	    // follow every second until cancel.
	    timer.schedule(this,0L,1000L);
	}
	
	 @Override
	 public boolean cancel() {
         // Pending work is cleared before the base cancellation, and this also happens when step
         // cancels on a non-retryable state.
         clearPending();
         return super.cancel();
     }
	 
	 
	 @Override
	 public String name() {
	        return "canceling";
	    }
		
	    @Override
	    protected boolean isRepeating() {
	        return true;
	    }
		
		@Override
		protected FlagWriter createBuffer() {
		    return new FlagWriter(33792);
		}

		@Override
		protected FlagWriter process(FlagWriter buffer) {
			FlagWriter writer = buffer;
			// Each visit returns the writer used for the next one, so all matches write into one
			// chain that starts at the given buffer. With no matches, the buffer comes back
			// unchanged.
			for (Iterator jter = getContext().getNodes().listMatching(true,getRootId()).iterator();jter.hasNext();) {
				writer = visit(writer,null,(ItemRef)jter.next());
			}
			return writer;
		}

		@Override
		protected FlagWriter process(PropertyValueImpl localValue,
				FlagWriter buffer) {
			FlagWriter writer = buffer;
			for (Iterator jter = localValue.listMatching(true,getRootId(),getContext().getNodes()).iterator();jter.hasNext();) {
				writer = visit(writer,null,(ItemRef)jter.next());
			}
			return writer;
		}

		
		@Override
		protected void onError(Throwable t) {
            getContext().resetTimeout();
		}

        
        // Misc methods
        @Override
        protected void step() {
            setState(getState().getNext());
            if (!getState().isRetryable()) {
                cancel();
            }
        }
}
