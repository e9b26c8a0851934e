package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer task owned by a context. Its helpers write to a
 * <code>FlagWriter</code> and, when a write fails, hand the writer to the
 * owner and retry on a new one.
 */
public abstract class TimedTask extends TimerTask {

	/** Context that owns this task */
	private final Context owner;

	protected TimedTask(Context c) {
		this.owner = c;
	}

	/**
	 * Retrieves the context that owns this timed task
	 * 
	 * @return The owner context
	 */
	public Context getOwner() {
		return this.owner;
	}

	/** Schedules this task on the given timer. */
	public abstract void schedule(Timer maintenanceTimer);

	/** Produces a description of this task. */
	public abstract String describe();

	/** Simply return <code>describe()</code> for debugging. */
	@Override
	public String toString() {
		return describe();
	}

	/**
	 * Writes the object to the writer. If that throws an
	 * <code>IOException</code>, the writer is marked with flag 0x200 and
	 * handed to the owner, and the object is written to a new writer with the
	 * same settings. Returns the writer in use afterwards.
	 */
	public FlagWriter applyObjectWithRetry(FlagWriter update, DataRecord object) throws IOException {
		// The state of the failed writer is read before its type changes, so the new writer gets
		// the original type without 0x200.
		FlagWriter current = update;
		try {
			current.write(object);
		}
		catch (IOException ex) {
			// Retry
			int type = current.getType();
			boolean writeIndex = current.isWriteIndex();
			int subtype = current.getSubtype();
			int index = current.getIndex();
			// Example: type 0x05 becomes 0x205 for the handed-over writer and stays 0x05 for the
			// new one.
			current.setType(type | 0x200);
			current.setIndex(index);
			owner.submit(current);
			current = new FlagWriter(type, writeIndex, subtype);
			// A second failure is not caught here and propagates.
			current.write(object);
		}
		return current;
	}

	public FlagWriter applyNamesWithRetry(FlagWriter update, NameSet names, Name name) throws IOException {
		FlagWriter current = update;
		try {
			current.write(names, name);
		}
		catch (IOException ex) {
			// Retry
			int type = current.getType();
			boolean writeIndex = current.isWriteIndex();
			int subtype = current.getSubtype();
			int index = current.getIndex();
			current.setType(type | 0x200);
			current.setIndex(index);
			owner.submit(current);
			current = new FlagWriter(type, writeIndex, subtype);
			current.write(names, name);
		}
		return current;
	}

	public FlagWriter applyNameTimeWithRetry(FlagWriter update, Name name, long time) throws IOException {
		FlagWriter current = update;
		try {
			current.write(name, time);
		}
		catch (IOException ex) {
			// Retry
			int type = current.getType();
			boolean writeIndex = current.isWriteIndex();
			int subtype = current.getSubtype();
			int index = current.getIndex();
			current.setType(type | 0x200);
			current.setIndex(index);
			owner.submit(current);
			current = new FlagWriter(type, writeIndex, subtype);
			current.write(name, time);
		}
		return current;
	}

	public FlagWriter applyNameWithRetry(FlagWriter update, Name name) throws IOException {
		FlagWriter current = update;
		try {
			current.write(name);
		}
		catch (IOException ex) {
			// Retry
			int type = current.getType();
			boolean writeIndex = current.isWriteIndex();
			int subtype = current.getSubtype();
			int index = current.getIndex();
			current.setType(type | 0x200);
			current.setIndex(index);
			owner.submit(current);
			current = new FlagWriter(type, writeIndex, subtype);
			current.write(name);
		}
		return current;
	}
	
	/**
	 * Same retry as the others, but appends instead of writing.
	 */
	public FlagWriter applyNamesChecked(FlagWriter update, NameSet names, Name name) throws IOException {
		FlagWriter current = update;
		try {
			current.append(names, name);
		}
		catch (IOException ex) {
			// Retry
			int type = current.getType();
			boolean writeIndex = current.isWriteIndex();
			int subtype = current.getSubtype();
			int index = current.getIndex();
			current.setType(type | 0x200);
			current.setIndex(index);
			owner.submit(current);
			current = new FlagWriter(type, writeIndex, subtype);
			current.append(names, name);
		}
		return current;
	}	
}
