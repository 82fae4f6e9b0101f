/*
 * Tests the study tab's English words: a group loads with its images and sounds saved to disk, and
 * changing the group shows another one. Chosen words are pushed to the watch and recorded in that
 * watch's words preferences, and a word's page shows its meaning, phonetic symbol and full image
 * and plays its sound. A second test checks that a watch without English refuses the push. word
 * reads a row's text by child index, so it only works for rows that are on screen.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.kidproject.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import linktop.bw.activity.MainActivity;
import linktop.bw.activity.WordsActivity;
import testing.App;
import utils.common.AudioUtils;
import utils.common.Config;

@RunWith(RobolectricTestRunner.class)
public class StudyFragmentTest {

	private static String word(RecyclerView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.tv_learn_wrod)).getText().toString();
	}

	@Test
	public void wordsOfAGroupAreLearntAndChosenOnesPushedToTheWatch() {
		MainActivity main = App.loginWithWatch("13811170021", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.tab3);
		App.run(1000);
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_learning);
		// A group holds 10 words, and its thumbnail and sound files are saved under the configured
		// paths, named by word id.
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals("apple", word(list, 0));
		assertTrue(new File(Config.WORDS_IMAGE_PATH + "thumb_10.png").exists());
		assertTrue(new File(Config.WORDS_SOUND_PATH + "sound_10.amr").exists());
		App.click(R.id.tv_change_group);
		App.run(1000);
		assertEquals("lion", word(list, 0));

		// The first tap enters edit mode; the second, with nothing ticked, is refused with a "no
		// word selected" toast.
		App.click(R.id.btn_push); // edit mode
		App.click(R.id.btn_push);
		assertEquals("没有选择单词", App.toast());
		list.getChildAt(0).findViewById(R.id.cb_choice).performClick();
		list.getChildAt(1).findViewById(R.id.cb_choice).performClick();
		// Ticking rows 0 and 1 of the second group pushes words 11 and 12. Each is then flagged as
		// pushed_ plus its id, and slot 0 holds id 11.
		App.click(R.id.btn_push);
		App.run(500);
		assertEquals("单词已推送到手表", App.toast());
		SharedPreferences words = main.getSharedPreferences("wordsInfo_31c0a001", 0);
		assertTrue(words.getBoolean("pushed_11", false) && words.getBoolean("pushed_12", false));
		assertEquals(11, words.getInt("wordId_0", -1));

		list.getChildAt(1).performClick();
		WordsActivity page = App.runUntil(WordsActivity.class, 3000);
		App.run(1000);
		assertEquals("monkey", ((TextView) page.findViewById(R.id.tv_word)).getText().toString());
		assertEquals("猴子", ((TextView) page.findViewById(R.id.tv_mean)).getText().toString());
		assertEquals("[ˈmʌŋki]", ((TextView) page.findViewById(R.id.tv_symbol)).getText().toString());
		// Opening the word page saves the full image, named org_ plus the word id.
		assertTrue(new File(Config.WORDS_IMAGE_PATH + "org_12.png").exists());
		String sound = Config.WORDS_SOUND_PATH + "sound_12.amr";
		// Registers a duration for the sound file so the shadow media player knows the source and
		// can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		App.click(R.id.ib_word_record);
		assertTrue(AudioUtils.mediaplayer().isPlaying());
	}

	@Test
	public void aWatchWithoutEnglishCannotTakeWords() {
		App.loginWithWatch("13811170022", "3700a003", "z5Hc2Wq7");
		App.click(R.id.tab3);
		App.run(1000);
		App.click(R.id.btn_push);
		assertEquals("这块手表不能接收单词", App.toast());
	}
}
