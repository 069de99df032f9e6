// Stand-in for the maker's sleep helper (com.hh.frame.common.util.SleepUtil).
package com.hh.frame.common.util;

public class SleepUtil {

	public static void sleep1000() {
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
