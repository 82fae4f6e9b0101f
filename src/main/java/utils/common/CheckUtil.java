/*
 * Static input checks and field setup for forms; none keeps state, and each acts only on the view
 * or string it is given.
 */
package utils.common;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入检查
 */
public class CheckUtil {

	public static void insertLimit(EditText editText, int max) {
		// setFilters replaces the whole filter array, so any InputFilter the field already had is
		// dropped.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	/**
	 * Sets the floating hint; any error shown on the layout is cleared once the text changes.
	 */
	public static void setOnInputLayoutHintChange(final TextInputLayout layout, EditText editText, String hint) {
		layout.setHint(hint);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including setText from code, so an error shown before
				// the text is replaced is hidden again.
				layout.setErrorEnabled(false);
			}
		});
	}

	public static boolean isEmail(String str) {
		// matches() needs the whole string to fit the address pattern, not just a part of it.
		return Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	// 检测是否是非法字符
	public static boolean isCharIllegal(String str) {
		boolean rs = false;
		// 以下规则可以接受空格，因为要求姓名/名称可能由姓和名组成 
		// \p{Punct} : 标点符号--!"#$%&'()*+,-./:;<=>?@[\]^_`{|} 
		// \p{Space} : 空白字符--[ \t\n\x0B\f\r] 
		String regex = "[^\u4e00-\u9fa5\\w\u2615\u273f\u2665\u266b\u2708\u263b\u2605\u2600\u2614\u270c\\p{Punct}\\p{Space}]+";
		Pattern p = Pattern.compile(regex); // 过滤特殊字符正则表达式 
		Matcher mat = p.matcher(str);
		// find() reports the first such run anywhere, so an empty string gives false; "Tom 1"
		// gives false, but "José" gives true, because \w here covers ASCII letters only.
		rs = mat.find();
		return rs;
	}
}
