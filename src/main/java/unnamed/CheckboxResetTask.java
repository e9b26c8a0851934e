/*
 * Clears the checked state of the given MenuVisibilityListener's owner, but only when that state
 * is set.
 */
package unnamed;

class CheckboxResetTask implements Runnable {
    final MenuVisibilityListener owner;

    CheckboxResetTask(MenuVisibilityListener owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.owner.isChecked()) {
            owner.owner.setChecked(false);
        }
    }
}
