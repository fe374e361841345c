/*
 * Answers whether the volume under a path's parent directory still has more than MIN_SPACE bytes
 * usable.
 */
package com.cyrano.jcrb.util;

import java.io.File;

public class MemorySpaceCheck {
	// 至少保留1M空间
	private static final long MIN_SPACE = 1024 * 1024;

	/**
	 * 判断文件所在的存储是否还有足够空间
	 */
	public static boolean hasEnoughMemory(String path) {
		File dir = new File(path).getAbsoluteFile().getParentFile();
		return dir.getUsableSpace() > MIN_SPACE;
	}
}
