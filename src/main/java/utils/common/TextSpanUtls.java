/*
 * Builds a spannable copy of a string with one region set in bold at an absolute dip text size,
 * and optionally colored as well.
 */
package utils.common;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextSpanUtls {
	public static SpannableStringBuilder getSpanString(String str,String SpanTarget,int outOf,int textSize, int color){
		SpannableStringBuilder style=new SpannableStringBuilder();
		style.append(str);
		// The region starts at the first occurrence of SpanTarget and runs outOf characters past
		// its end. For example, "Steps 1200 today" with "1200" and outOf 0 gives 6 to 10.
		// SpanTarget must occur and end must stay within the string, or setSpan throws.
		int start=str.indexOf(SpanTarget);
		int end=start+SpanTarget.length()+outOf;
		style.setSpan(new AbsoluteSizeSpan(textSize,true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	
	public static SpannableStringBuilder getSpanString(String str,String SpanTarget,int outOf,int textSize){
		SpannableStringBuilder style=new SpannableStringBuilder();
		style.append(str);
		int start=str.indexOf(SpanTarget);
		int end=start+SpanTarget.length()+outOf;
		style.setSpan(new AbsoluteSizeSpan(textSize,true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
}
