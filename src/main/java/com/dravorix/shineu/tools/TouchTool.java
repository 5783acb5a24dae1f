package com.dravorix.shineu.tools;

import com.dravorix.shineu.bean.MydataItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 数据缓冲队列工具
 */
public class TouchTool {
	/**
	 * Asked to fetch data whenever the queue runs low.
	 */
	private cachehander hander;
	private static final int huancunsize = 30;
	// 缓存队列
	public static LinkedBlockingQueue<MydataItem> queue = null;

	public TouchTool(cachehander hander) {
		this.hander = hander;
		queue = new LinkedBlockingQueue<>();
	}

	// 每次切换上一页时判断
	public void ontoucheven() {
		// With more than 30 items queued the handler is told so; otherwise it is asked for data, and
		// told again if that filled the queue. A handler that loads later is asked at the next touch.
		if (queue.size() > huancunsize) {
			hander.process_has_data();
		} else {
			// 缓存不足时交由处理者获取数据
			hander.process_no_data();
			// 再次判断缓存
			if (queue.size() > huancunsize) {
				hander.process_has_data();
			}
		}
	}

	// 从队列中取出数据
	public MydataItem getdatafromqueue() {
		// Returns null when the queue is empty.
		return queue.poll();
	}

	// 将拿到的数据添加到队列中
	public boolean addtoqueue(String datestr, Float value) {
		// 将日期字符串转换成Date,并添加到缓冲队列里面
		Date localtime = null;
		// A new formatter is made per call; parsing expects text such as "2024-03-05".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			localtime = format.parse(datestr);
		} catch (ParseException e) {
			// When parsing fails the item is still queued, with a null date.
			e.printStackTrace();
		}
		// value must be non-null, or the unboxing here throws.
		MydataItem item = new MydataItem(localtime, value.floatValue());
		// The queue is unbounded, so offer always succeeds.
		return queue.offer(item);
	}
}
