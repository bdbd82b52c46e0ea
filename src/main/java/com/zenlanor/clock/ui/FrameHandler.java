package com.zenlanor.clock.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Runnable carried in msg.obj of each frame message (what 1000) that FrameDispatcher
 * sends, on the main thread.
 */
final class FrameHandler extends Handler {

	FrameHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == FrameDispatcher.FRAME_REFRESH && msg.obj != null) {
			((Runnable) msg.obj).run();
		}
	}
}
