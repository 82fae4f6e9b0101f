/*
 * Constants for a drag view: a header layout resource, plus tags 0, 1 and 2 for header, body and
 * footer.
 */
package linktop.utils.ui.dragview;

import com.example.kidproject.R;

public interface DragViewTag {
	
	public static final int _ViewID_Header=R.layout.layout_reside_menu_item_head;

	public static final int _ViewTag_Header = 0;
	public static final int _ViewTag_Body = 1;
	public static final int _ViewTag_Foot = 2;
	

}
