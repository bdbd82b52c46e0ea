/*
 * Dialog that shows one image spinning continuously while it is visible. The image view is found
 * in onCreate, which the platform runs during the first show, so show calls super.show before
 * using progressImage.
 */
package com.zenlanor.clock.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenlanor.clock.R;

public final class LoadingDialog extends Dialog {

    ImageView progressImage;
    Context context;

    public LoadingDialog(final Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progressbar);
        progressImage = (ImageView) findViewById(R.id.custom_imageview_progress_bar);
    }

    @Override
    public final void show() {
        super.show();
        // Starting the rotation in a posted runnable waits until the view is in the shown window,
        // and the linear interpolator keeps the spin speed even.
        progressImage.post(new Runnable() {
            public final void run() {
                final Animation rotate = AnimationUtils.loadAnimation(context, R.anim.loader_rotate);
                rotate.setInterpolator(new LinearInterpolator());
                progressImage.startAnimation(rotate);
            }
        });
    }
}
