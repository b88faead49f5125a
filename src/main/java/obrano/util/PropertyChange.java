/*
 * Forwards property changes to a single registered Listener; a new registration replaces the
 * previous one.
 */
package obrano.util;

public class  PropertyChange extends Thread {

	Listener listener = null ;

	public void register(Listener listener) {
		this.listener = listener;
	}

	public void remove(Listener listener) {
		this.listener = null;
	}

	public void firePropertyChange(Object oldVal, Object newVal, String property) {
		// With no listener registered, fired changes are dropped.
		if (listener!=null)
			listener.propertyChange(oldVal, newVal, property);
	}
}
