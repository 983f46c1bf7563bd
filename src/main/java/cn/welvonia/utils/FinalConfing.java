/*
 * Shared constants: a default cover image address and two fixed file paths in the external storage
 * root, one for a room cover and one for a head image.
 */
package cn.welvonia.utils;

import android.os.Environment;

import java.io.File;

public class FinalConfing {
	/**
	 * 默认封面图片地址
	 */
	public static String defaultCoverUrl = "http://files.app.example/file/common/campus_default.png";
	/**
	 * Computed once when the class is initialized, so the path reflects the storage directory at
	 * that moment.
	 */
	public static final String roomCoverPath = Environment
			.getExternalStorageDirectory() + File.separator + "roomcover.jpeg";
	/**
	 * Also a fixed file name, so each new head image overwrites the previous one at this path.
	 */
	public static final String headPath = Environment
			.getExternalStorageDirectory() + File.separator + "head.jpeg";
}
