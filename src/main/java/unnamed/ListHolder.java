package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Three parallel lists.
 */
class ListHolder {

	List items = new ArrayList();

	List names = new ArrayList();

	List values = new ArrayList();
}
