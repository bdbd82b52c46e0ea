/*
 * Shows a short toast that uses the app's custom toast layout. The layout is inflated anew on each
 * call with no parent, and the given text is set on its toast_tips TextView.
 */
package com.zenlanor.clock.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.clock.R;

public final class ToastUtils {

    public static void showToast(Context context, CharSequence tips) {
            Toast toast = new Toast(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_layout, null);

            TextView tv = (TextView) view.findViewById(R.id.toast_tips);
            tv.setText(tips);

            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
    }
    
}
