package unnamed;

import java.util.Iterator;

/**
 * Named BaseEditor that updates each of its children on init.
 */
public class NamedGroup extends BaseEditor {

	private String name;
	
	NamedGroup(Container parent, String name) {
		super(parent);
		this.name = name;
	}

	@Override
	void init() {
		// Each child must implement Observer, or the cast throws.
		Iterator i = children.iterator();
		while (i.hasNext()) {
			Observer listener = (Observer) i.next();
			listener.update();
		}
	}

	@Override
	public void run() {
	}

	public String getName() {
		return name;
	}
}
