/*
 * Schedules a runnable for the shared FrameHandler 16 ms later, wrapped in a message tagged
 * FRAME_REFRESH.
 */
package com.zenlanor.clock.ui;

import android.os.Handler;
import android.os.Message;

public final class FrameDispatcher {
	static final int FRAME_REFRESH = 1000;
	private static final Handler handler = new FrameHandler();

	public static void post(Runnable runnable) {
		Message msg = new Message();
		msg.what = FRAME_REFRESH;
		msg.obj = runnable;
		handler.sendMessageDelayed(msg, 16L); // 60帧每秒
	}
}
