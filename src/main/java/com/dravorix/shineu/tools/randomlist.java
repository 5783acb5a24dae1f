/*
 * Produces a random ordering of 1 to 7 in slots 1 to 7 of an eight-slot array, leaving slot 0 at
 * 0; init rebuilds the static list on each call.
 */
package com.dravorix.shineu.tools;

/**
 * 生成指定个数的 不重复的随机 数
 * 
 */
public class randomlist {
	private static final int maxday = 7;
	private static int[] orginlist;// 原始数列
	private static int length_orginlist;// 原始数列长度

	public static int[] getrandomlist() {
		int mrandomlist[] = new int[maxday + 1];// 存储随机获取的数据
		init();
		for (int i = 1; i <= maxday; i++) {
			// Picks a slot from 1 to the live length. removevalue then moves the last live value
			// into that slot and shortens the list, so no value repeats.
			int index = (int) (Math.random() * length_orginlist) + 1;
			mrandomlist[i] = orginlist[index];

			removevalue(index);
		}
		return mrandomlist;
	}

	private static void init() {
		length_orginlist = maxday;
		orginlist = new int[maxday + 1];
		for (int i = 1; i <= maxday; i++) {
			orginlist[i] = i;
		}
	}

	/**
	 * 将该元素删除,并更新信息
	 * 
	 * @param pos 要删除元素的位置
	 */
	private static void removevalue(int pos) {
		if (pos < length_orginlist)
			orginlist[pos] = orginlist[length_orginlist];
		length_orginlist--;
	}
}
