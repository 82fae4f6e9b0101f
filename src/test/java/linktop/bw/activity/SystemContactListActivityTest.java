/*
 * Checks picking a number from the system contacts. PhoneBook is registered under the contacts
 * authority and answers every query with one row, whatever the query asks for. The test taps that
 * row and checks the activity's result code is 100 and the result holds the number with its
 * formatting stripped.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemContactListActivityTest {

	/** The phone book: one contact with a formatted +86 number */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes whatever columns the caller asks for, so the test does not depend
			// on the activity's projection. Phone.NUMBER gets the formatted number, DISPLAY_NAME
			// the name, and any other column the integer 1. The uri, selection and sort order are
			// ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = Phone.NUMBER.equals(projection[i]) ? "+86 138-0013-8000"
						: Phone.DISPLAY_NAME.equals(projection[i]) ? "妈妈" : 1;
			}
			cursor.addRow(row);
			return cursor;
		}

		/**
		 * Type lookups and writes report nothing done; the test only queries.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void tappingAContactAnswers100WithTheBareNumber() {
		// Registering under ContactsContract.AUTHORITY makes the activity's contact queries
		// resolve to PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		SystemContactListActivity activity = Robolectric.buildActivity(SystemContactListActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.lv_contacts);
		assertEquals(1, listView.getAdapter().getCount());

		// The row is clicked with no view; position and id are 0.
		listView.performItemClick(null, 0, 0);

		assertEquals(100, shadowOf(activity).getResultCode());
		// "+86 138-0013-8000" must come back as "13800138000": the country prefix, spaces and
		// hyphens are all removed.
		assertEquals("13800138000", shadowOf(activity).getResultIntent().getStringExtra("tel"));
	}
}
