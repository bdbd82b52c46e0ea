package com.zenlanor.clock.time;

/**
 * @description 升级监听器 
 */
public interface UpdateListener {
	/**
	 * @description 回调接口，判断升级结果
	 */
	void onResult(int code);
}
