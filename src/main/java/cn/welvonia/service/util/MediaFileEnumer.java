/*
 * Collects absolute paths of .mp3 files by walking a directory recursively. Directories that are
 * hidden or unreadable are skipped, but hidden files are not. Results build up in one list across
 * calls; the getter returns that same list, and the setter replaces it.
 */
package cn.welvonia.service.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFileEnumer {
	private List<String> legalFilePaths = new ArrayList<String>();

	private boolean hasLegalExtension(File file) {
		boolean result = false;
		String fileName = file.getName();
		if (!TextUtils.isEmpty(fileName)) {

			// The extension starts at the last dot and is lowercased: "Song.MP3" matches,
			// "a.mp3.bak" gives ".bak" and does not, and a name with no dot never matches.
			int lastIndexOf = fileName.lastIndexOf(".");
			if (lastIndexOf >= 0) {
				String extension = fileName.substring(lastIndexOf).toLowerCase();
				if (!TextUtils.isEmpty(extension) && extension.equals(".mp3")) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * @return the mLegalFilePath
	 */
	public List<String> getmLegalFilePath() {
		return legalFilePaths;
	}

	/**
	 * @param mLegalFilePath
	 *            the mLegalFilePath to set
	 */
	public void setmLegalFilePath(List<String> mLegalFilePath) {
		this.legalFilePaths = mLegalFilePath;
	}

	public void scanDirectory(String directory) {
		if (directory == null || "".equals(directory)) {
			return;
		}
		File file = new File(directory);
		// If the path names a file rather than a directory, control drops to the last branch, so a
		// single .mp3 path is accepted too.
		if (file != null && file.isDirectory() && file.exists() && file.canRead() && !file.isHidden()) {
			String[] children = file.list();
			int childrenLen = 0;
			// list() can return null, for example on an I/O error, and that is handled as an empty
			// directory.
			if (children != null) {
				childrenLen = children.length;
			}
			if (childrenLen <= 0) {
				return;
			}
			for (int i = 0; i < childrenLen; i++) {
				if (children[i] == null) {
					continue;
				}
				final File child = new File(file.getAbsolutePath() + File.separator + children[i]);
				if (child != null && child.isDirectory() && child.exists() && child.canRead() && !child.isHidden()) {
					scanDirectory(child.getAbsolutePath());
				} else if (child != null && child.isFile() && hasLegalExtension(child)) {
					// The list is never cleared, so scanning the same directory twice adds each
					// path twice.
					legalFilePaths.add(child.getAbsolutePath());
				}
			}
		} else if (file != null && file.isFile() && hasLegalExtension(file)) {
			legalFilePaths.add(file.getAbsolutePath());
		}
	}

}
