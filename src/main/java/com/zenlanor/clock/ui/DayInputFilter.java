package com.zenlanor.clock.ui;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

final class DayInputFilter extends NumberKeyListener {

	final DayNumberPicker picker;

	DayInputFilter(DayNumberPicker numberPicker) {
		picker = numberPicker;
	}

	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected final char[] getAcceptedChars() {
		return DayNumberPicker.acceptedChars;
	}

	@Override
	public final CharSequence filter(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3,
			int paramInt4) {
		CharSequence localCharSequence;
		// Numeric mode. The field is rebuilt as it would read after the edit, and the edit is
		// dropped if that parses above maxValue. Clearing the field is allowed.
		if (picker.displayedValues == null) {
			localCharSequence = super.filter(paramCharSequence,
					paramInt1, paramInt2, paramSpanned, paramInt3, paramInt4);
			if (localCharSequence == null) {
				localCharSequence = paramCharSequence.subSequence(paramInt1,
						paramInt2);
			}
			// For example, with "1" in the field and "5" typed at the end, str3 is "15".
			String str3 = "" + paramSpanned.subSequence(0, paramInt3)
					+ localCharSequence
					+ paramSpanned.subSequence(paramInt4, paramSpanned.length());
			if ("".equals(str3)) {
				localCharSequence = str3;
			} else if (picker.parseValue(str3) > picker.maxValue) {
				localCharSequence = "";
			}
			return localCharSequence;
		}

    // 使用String数组来显示
    String substring = String.valueOf(paramCharSequence.subSequence(paramInt1, paramInt2));
    if (TextUtils.isEmpty(substring)) {

      return "";
    }
    String str1 = "" + paramSpanned.subSequence(0, paramInt3) + substring
        + paramSpanned.subSequence(paramInt4, paramSpanned.length());
    String subStr = str1.toLowerCase();
    // The first display string that starts with the typed text, ignoring case, is used. The field
    // is completed to it and the selection is posted from the typed length to its full length.
    // With no match, the inserted text is dropped.
    for (String sstr : picker.displayedValues) {
      if (sstr.toLowerCase().startsWith(subStr)) {
        picker.postSetSelection(str1.length(), sstr.length());
        return sstr.subSequence(paramInt3, sstr.length());
      }
    }

    return "";
	}
}
