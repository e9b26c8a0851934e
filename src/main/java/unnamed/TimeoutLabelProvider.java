/*
 * Labels a timeout value with the TIMEOUT_LABELS entry at that value's index in TIMEOUT_SECONDS.
 */
package unnamed;

import java.util.Arrays;

import org.eclipse.jface.viewers.LabelProvider;

public class TimeoutLabelProvider extends LabelProvider {
	public String getText(Object element) {
		int index = Arrays.asList(UiUtils.TIMEOUT_SECONDS).indexOf(element);
		return UiUtils.TIMEOUT_LABELS[index];
	}
}
