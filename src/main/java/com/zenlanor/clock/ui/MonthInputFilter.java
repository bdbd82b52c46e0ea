/*
 * Restricts what can be typed into the month picker's text field. Without display strings,
 * characters pass NumberKeyListener's check against acceptedChars, and the whole edit is dropped
 * if the resulting text parses above maxValue. With display strings, the edit becomes an
 * auto-completion: the first string that starts with the new text, case ignored, fills the field
 * and its untyped tail is selected.
 */
package com.zenlanor.clock.ui;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

final class MonthInputFilter extends NumberKeyListener {

	final MonthNumberPicker picker;

	MonthInputFilter(MonthNumberPicker numberPicker) {
		picker = numberPicker;
	}

	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected final char[] getAcceptedChars() {
		return MonthNumberPicker.acceptedChars;
	}

	@Override
	public final CharSequence filter(CharSequence source,
			int start, int end, Spanned dest, int dstart,
			int dend) {
		CharSequence result;
		if (picker.displayedValues == null) {
			result = super.filter(source,
					start, end, dest, dstart, dend);
			if (result == null) {
				result = source.subSequence(start,
						end);
			}
			// For example, with "1" in the field and "2" typed at the end, newText is "12".
			String newText = "" + dest.subSequence(0, dstart)
					+ result
					+ dest.subSequence(dend, dest.length());
			// An emptied field is accepted without calling parseValue.
			if ("".equals(newText)) {
				result = newText;
			} else if (picker.parseValue(newText) > picker.maxValue) {
				result = "";
			}
			return result;
		}

    // 使用String数组来显示
    String typed = String.valueOf(source.subSequence(start, end));
    if (TextUtils.isEmpty(typed)) {

      return "";
    }
    String newText = "" + dest.subSequence(0, dstart) + typed
        + dest.subSequence(dend, dest.length());
    String lowerText = newText.toLowerCase();
    for (String value : picker.displayedValues) {
      if (value.toLowerCase().startsWith(lowerText)) {
        picker.postSetSelection(newText.length(), value.length());
        // Returning the match from dstart onward replaces the typed characters with the rest of
        // that string.
        return value.subSequence(dstart, value.length());
      }
    }

    return "";
	}
}
