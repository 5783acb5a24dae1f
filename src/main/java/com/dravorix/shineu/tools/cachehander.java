package com.dravorix.shineu.tools;

/**
 * @function 根据缓存队列的状态,处理对应的交互任务
 */
public interface cachehander {
	// 有缓存时的处理
	public void process_has_data();

	// 无缓存时的处理
	public void process_no_data();
}
