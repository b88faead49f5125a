/*
 * A titled ListCanvas whose item selection does nothing.
 */
package obrano.ui;

public class showListCanvas extends ListCanvas {
	public showListCanvas(String title) {
		super(title);
	}
	
	public void itemSelected(int index) {
	}
}
