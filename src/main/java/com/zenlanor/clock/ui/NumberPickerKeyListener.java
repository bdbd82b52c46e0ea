/*
 * Filters typed input for a NumberPicker's text field. Without displayed values, it accepts digit
 * characters and rejects any edit whose resulting text parses above maxValue. With displayed
 * values, it completes the text to the first entry whose lowercase form starts with the typed
 * text, and asks the picker to select the completed part.
 */
package com.zenlanor.clock.ui;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

final class NumberPickerKeyListener extends NumberKeyListener {
	     
	final NumberPicker picker;
	
	NumberPickerKeyListener(NumberPicker numberpicker) {
		super();
		this.picker = numberpicker;
	}

   public final int getInputType()  {
       return InputType.TYPE_CLASS_TEXT;
   }

   protected final char[] getAcceptedChars() {
       return NumberPicker.DIGIT_CHARACTERS;
   }

   public final CharSequence filter(CharSequence source, int start, int end,
           Spanned dest, int dstart, int dend) {
	    CharSequence  result;

       // Numeric input: reject values above the maximum
       if (picker.displayedValues == null) {
           result = super.filter(source, start, end, dest, dstart, dend);
           if (result == null) {
               // A null from the parent filter means the input is accepted unchanged, so the raw
               // slice is used to build the resulting text.
               result = source.subSequence(start, end);
           }

           // The candidate is the current text with the edited range replaced. For example, dest
           // "12" with dstart=dend=2 and input "5" gives "125".
           String s = "" + dest.subSequence(0, dstart) + result
           + dest.subSequence(dend, dest.length());

           // Text that ends up empty, as after deleting everything, is allowed without parsing.
           if ("".equals(s)) {
               return s;
           }
           if (picker.parseValue(s) > picker.maxValue) {
               return "";
           } else {
               return result;
           }
       }

       // Text input: complete to the first displayed value with this prefix
       String filterStr = String.valueOf(source.subSequence(start, end));
       // An empty source, as in a deletion, returns "" so the deletion goes ahead.
       if (TextUtils.isEmpty(filterStr)) {
           return "";
       }

       String resultStr = "" + dest.subSequence(0, dstart) + filterStr
       + dest.subSequence(dend, dest.length());

       String lowerResult = resultStr.toLowerCase();
       for (String str : picker.displayedValues) {
           if (str.toLowerCase().startsWith(lowerResult)) {
               picker.postSetSelection(resultStr.length(), str.length());
               // Typing "j" into empty text with an entry "Jan" inserts "Jan", and
               // postSetSelection(1, 3) selects "an" so the next keystroke replaces it.
               return str.subSequence(dstart, str.length());
           }
       }

       // No matching entry rejects the input by replacing it with nothing.
       return "";
   }
}
