/*
 * Lists the phone book numbers from the contacts provider, sorted by display name, with name and
 * number on each row. Tapping a row normalizes its number and returns it. The cursor is held by
 * the activity and closed in onDestroy.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.example.kidproject.R;

/**
 * 从系统电话本选择号码：以结果码 100 和 "tel"（去掉空格、横线和 +86）返回
 */
public class SystemContactListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int RESULT_CODE_TEL = 100;
	/**
	 * Backs the list adapter, so it has to stay open for the activity's lifetime.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_system_contact_list);
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.phone_book), null);

		cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		ListView listView = (ListView) findViewById(R.id.lv_contacts);
		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item is the cursor itself, already moved to the tapped row.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		// Strips whitespace and hyphens: "+86 123-4567" becomes "+861234567", and the check below
		// turns that into "1234567".
		String tel = c.getString(c.getColumnIndex(Phone.NUMBER)).replaceAll("[\\s-]", "");
		// Only the +86 prefix is removed; numbers with other country codes keep them.
		if (tel.startsWith("+86")) {
			tel = tel.substring(3);
		}
		setResult(RESULT_CODE_TEL, new Intent().putExtra("tel", tel));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
	}
}
