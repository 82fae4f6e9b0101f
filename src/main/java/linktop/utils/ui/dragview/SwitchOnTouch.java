/*
 * A callback pair for touches that open or close a child view.
 */
package linktop.utils.ui.dragview;

public interface SwitchOnTouch {

	public void onOpenChildViewTouch();
	
	public void onCloseChildViewTouch();
}
