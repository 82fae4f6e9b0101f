/*
 * Turns a string into styled text, placing an image span over each character that appears in a
 * fixed symbol table. The lookup uses two parallel arrays, and one shared instance is created
 * lazily on first use.
 */
package utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.example.kidproject.R;

/**
 * 
 * 解析字符串将对应的字符转换为表情
 */
public class EmotionUtils {
	/**
	 * This array and drawableList are parallel: symbol j is drawn with drawable j, so both must
	 * keep the same length and order (10 entries).
	 */
	private String [] charList = {"☕",  "✿" ,
		 "♥",  "♫", 
			"✈",  "☻",  "★",  "☀",  "☔", "✌" }
		;
	private int [] drawableList = {R.drawable.emoj_coffee2615,  
			R.drawable.emoj_flower273f,R.drawable.emoj_heart2665, 
			R.drawable.emoj_music_266b, R.drawable.emoj_plane2708,
			R.drawable.emoj_smile263b,R.drawable.emoj_start2605,
			R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c};

	private static EmotionUtils mEmotionUtils;

	public static EmotionUtils getInstance() {
		if (mEmotionUtils == null) {
			mEmotionUtils = new EmotionUtils();
		}
		return mEmotionUtils;
	}

	
	/**
	 * Returns null for null input. Matching compares one UTF-16 char at a time, so each symbol in
	 * charList must be a single char.
	 */
	public SpannableStringBuilder convertToEmoj(Context context, String source) {
		SpannableStringBuilder builder = null;
		if (source == null) {
			return builder;
		}
		// 创建SpannableStringBuilder用于拼接字符串
		builder = new SpannableStringBuilder();
		// 将源字符串逐字加入编辑器
		for (int i = 0,len = source.length(); i < len; i++) {
			String substring = source.substring(i, i+1);
			builder.append(substring);
			for (int j = 0; j < charList.length; j++) {
				String valueAt = charList[j];
				if (valueAt.equals(substring)) {
					// A bitmap is decoded for every occurrence, so a string with many symbols
					// decodes many bitmaps.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableList[j]);
					ImageSpan imageSpan = new ImageSpan(context,bitmap);
					builder.setSpan(imageSpan, i, i+1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return builder;
	}

	public String[] getCharList() {
		return charList;
	}
	public int[] getDrawableList() {
		return drawableList;
	}
}
