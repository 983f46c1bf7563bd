/*
 * Reads an LRC lyric file and turns it into a list of timed sentences that a player can look up by
 * playback time. parse clears earlier state, guesses the charset with detectCharset and reads the
 * whole file into one string. parseText then feeds each trimmed line to parseLine, sorts the
 * results by start time and gives each sentence an end time. timeOffset is held across lines: an
 * offset tag on a text-less line sets it, and it is then subtracted from later timestamps. indexAt
 * searches the finished list, and a single placeholder sentence stands in when nothing is parsed.
 */
package cn.welvonia.activity.ipresenter;

import cn.welvonia.activity.YYMusicSentence;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词文件解析器,支持lrc格式的文件
 */
public class YYMusicLyricParser {

	/**
	 * Filled by parseLine in file order. It is only sorted and given end times once parseText
	 * finishes.
	 */
	private List<YYMusicSentence> sentences = new ArrayList<YYMusicSentence>();// 歌词数据
	/**
	 * Used as the only sentence when the file is blank or yields no valid time tags.
	 */
	private String placeholderText;// 填充歌词

	/**
	 * Lookbehind and lookahead with a lazy match capture the text inside each bracket pair, so
	 * "[01:02.30][03:04]" gives "01:02.30" and then "03:04".
	 */
	private final static Pattern bracketPattern = Pattern.compile(
			"(?<=\\[).*?(?=\\])");// 匹配方括号中的内容
	/**
	 * Milliseconds subtracted from each timestamp parsed after it is set; clear resets it to zero.
	 */
	private int timeOffset;// 歌词偏移量

	// 探测文件编码
	private String detectCharset(File file) {
		String charset = "GBK"; // Default charset returned
		byte[] first3bytes = new byte[3];

		BufferedInputStream bis = null;
		try {
			boolean checked = false; // Whether already checked the file type

			bis = new BufferedInputStream(new FileInputStream(file));
			// The mark lets reset rewind to byte 0, so the UTF-8 scan below also looks at the
			// first three bytes.
			bis.mark(3);

			// Java bytes are signed, so -1,-2 is 0xFF 0xFE and -17,-69,-65 is 0xEF 0xBB 0xBF.
			if (bis.read(first3bytes, 0, 3) == -1) {
				return charset; // File contents is empty
			} else if (first3bytes[0] == -1 && first3bytes[1] == -2) {
				// Has UTF-16LE BOM
				charset = "UTF-16LE";
				checked = true;
			} else if (first3bytes[0] == -2 && first3bytes[1] == -1) {
				// Has UTF-16BE BOM
				charset = "UTF-16BE";
				checked = true;
			} else if (first3bytes[0] == -17 && first3bytes[1] == -69
					&& first3bytes[2] == -65) {
				// Has UTF-8 BOM
				charset = "UTF-8";
				checked = true;
			} else {
				charset = "GBK"; // 默认
				checked = false;
			}
			bis.reset();

			// Scans until the first valid 3-byte UTF-8 sequence, which selects UTF-8. ASCII and
			// valid 2-byte pairs keep scanning, and any malformed byte stops the scan with GBK
			// kept. So E4 B8 AD gives UTF-8, while text holding only C3 A9 pairs stays GBK.
			if (!checked) {
				int len = 0;
				int loc = 0;

				while ((len = bis.read()) != -1) {
					loc++;

					if (len >= 0xF0)
						break;
					if (0x80 <= len && len <= 0xBF) // Stray continuation byte,
													// not valid UTF-8
						break;
					if (0xC0 <= len && len <= 0xDF) { // 2-byte
						len = bis.read();
						if (0x80 <= len && len <= 0xBF) // Valid 2-Bytes
							continue;
						else
							break;
					} else if (0xE0 <= len && len <= 0xEF) {// 3-byte
						len = bis.read();
						if (0x80 <= len && len <= 0xBF) {
							len = bis.read();
							if (0x80 <= len && len <= 0xBF) {
								charset = "UTF-8";
								break;
							} else
								break;
						} else
							break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return charset;
	}

	public void clear() {
		sentences.clear();
		timeOffset = 0;
	}

	/**
	 * 从文件中读入歌词,并解析歌词
	 * 
	 * @param path
	 *            歌词文件路径
	 * @param text
	 *            无歌词时填充的文本
	 * @return 读取结果
	 */
	public boolean parse(String path, String text) {
		boolean success = true;
		this.placeholderText = text;
		// State is cleared before reading, so a failed read returns false with an empty list.
		clear();
		File file = new File(path);
		if (file.isFile() && file.exists()) {
			BufferedReader bReader = null;
			try {
				String charsetType = detectCharset(file);
				bReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file), charsetType));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = bReader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				parseText(sb.toString());
			} catch (Exception e) {
				success = false;

			} finally {
				try {
					bReader.close();
				} catch (Exception e) {
				}
			}
		} else {
			success = false;
		}
		// A missing path, a non-file or a read error gives false; parse errors still return true.
		return success;
	}

	/**
	 * 按行解析字符串
	 */
	private void parseText(String text) {
		// A blank file gets one placeholder covering the whole int range, so indexAt matches any
		// time.
		if (text == null || text.trim().equals("")) {
			sentences.add(new YYMusicSentence(placeholderText,
					Integer.MIN_VALUE, Integer.MAX_VALUE));
			return;
		}
		try {
			BufferedReader bReader = new BufferedReader(new StringReader(text));
			String line;
			while ((line = bReader.readLine()) != null) {
				parseLine(line.trim());
			}
			bReader.close();
			// 按句子开始时间排序
			Collections.sort(sentences, new Comparator<Object>() {
				@Override
				public int compare(Object obj1, Object obj2) {
					return compareByFromTime((YYMusicSentence) obj1,
							(YYMusicSentence) obj2);
				}

				public int compareByFromTime(YYMusicSentence obj1,
						YYMusicSentence obj2) {
					// Orders sentences ascending by start time; the long difference is narrowed to
					// int.
					return (int) (obj1.getFromTime() - obj2.getFromTime());
				}
			});

			// Text was present but no tag parsed, so the placeholder starts at 0 instead.
			if (sentences.size() == 0) {// 没有解析出歌词时,添加填充文本
				sentences.add(new YYMusicSentence(placeholderText, 0,
						Integer.MAX_VALUE));
				return;
			}

			int count = sentences.size();
			// Each sentence ends 1 ms before the next one starts; starts of 1000 and 5000 give the
			// first an end of 4999.
			for (int i = 0; i < count; i++) {
				YYMusicSentence tempNextSentence = null;
				if (i + 1 < count) {
					tempNextSentence = sentences.get(i + 1);
				}
				YYMusicSentence tempSentence = sentences.get(i);
				if (tempNextSentence != null) {
					tempSentence.setToTime(tempNextSentence.getFromTime() - 1);
				}
			}
			// The last sentence stays open to Integer.MAX_VALUE, so times after it still map to
			// it.
			if (sentences.size() == 1) {
				sentences.get(0).setToTime(Integer.MAX_VALUE);
			} else {
				sentences.get(sentences.size() - 1).setToTime(
						Integer.MAX_VALUE);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 解析一行字符串
	 * 
	 * @param line
	 *            要解析的该行字符串
	 */
	private void parseLine(String line) {
		if (line.equals(""))
			return;
		Matcher matcher = bracketPattern.matcher(line);
		List<String> timeMarkerStringList = new ArrayList<String>();
		// pos and markerLength describe the previous tag; the +2 covers its two brackets.
		int pos = -1;
		int markerLength = -1;
		while (matcher.find()) {
			String timeMarkerString = matcher.group();
			int markerIndex = line.indexOf("[" + timeMarkerString + "]");
			// 防止类似"[10:42.36][01:03.43]冬天[02:31.27][03:41.40][05:51.88]最后的冬天[06:41.24][07:04.75][08:18.59][09:29.62]
			// "无文本时
			if (pos != -1 && markerIndex - pos > (markerLength + 2)) {
				String text = line.substring(pos + markerLength + 2,
						markerIndex);
				for (String marker : timeMarkerStringList) {
					long time = parseTimeTag(marker);
					if (time != -1) {
						sentences.add(new YYMusicSentence(text, time
								- timeOffset));
					}
				}
				timeMarkerStringList.clear();
			}
			timeMarkerStringList.add(timeMarkerString);

			markerLength = timeMarkerString.length();
			pos = markerIndex;
		}
		// Tags after the last text run share the text that follows the final bracket.
		if (!timeMarkerStringList.isEmpty()) {
			try {
				int index = pos + markerLength + 2;
				if (index > line.length()) {
					index = line.length();
				}
				String text = line.substring(index);
				text = text.trim();
				// An empty line with no offset yet is checked for an offset tag, and the first one
				// found ends the loop. "[offset:500]" sets timeOffset to 500. Once an offset is
				// set, empty lines fall through and still add blank sentences.
				if (text.equals("") && timeOffset == 0) {
					for (String marker : timeMarkerStringList) {
						int offset = parseOffset(marker);
						if (offset != Integer.MAX_VALUE) {
							timeOffset = offset;
							break;
						}
						long time = parseTimeTag(marker);
						if (time != -1) {
							sentences.add(new YYMusicSentence(text, time
									- timeOffset));
						}
					}
					return;
				}
				for (String marker : timeMarkerStringList) {
					long time = parseTimeTag(marker);
					if (time != -1) {
						sentences
								.add(new YYMusicSentence(text, time - timeOffset));
					}

				}
			} catch (Exception e) {
				return;
			}
		}
	}

	// 解析offset指令
	private int parseOffset(String timeTag) {
		// "offset:-200" returns -200. Integer.MAX_VALUE means the tag is not an offset, and a
		// non-numeric value throws into parseLine's catch, which drops the line.
		String dat[] = timeTag.split("\\:");
		if (dat.length == 2 && dat[0].equalsIgnoreCase("offset")) {
			return Integer.parseInt(dat[1]);
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * 解析时间标记
	 * 
	 * @param timeTag
	 *            时间标记
	 * @return 时间(ms)
	 */
	private long parseTimeTag(String timeTag) {
		long millisecond = -1;
		// Splits on ':' or '.'; "01:03.43" gives 63 s times 1000 plus 43 times 10, which is 63430
		// ms. The third field counts hundredths, 0 to 99. Tags such as "ti:Name" fail parseInt and
		// return -1, which callers skip.
		String dat[] = timeTag.split("\\:|\\.");
		if (dat.length < 2) {
			return millisecond;
		} else {
			if (dat.length == 2) {
				try {
					int m = Integer.parseInt(dat[0]);
					int s = Integer.parseInt(dat[1]);
					if (m < 0 || s < 0 || s >= 60) {
						throw new RuntimeException("数字不合法!");
					} else {
						millisecond = ((m * 60 + s) * 1000L);
					}
				} catch (Exception e) {

				}
			} else if (dat.length == 3) {
				try {
					int m = Integer.parseInt(dat[0]);
					int s = Integer.parseInt(dat[1]);
					int ms = Integer.parseInt(dat[2]);
					if (m < 0 || s < 0 || s >= 60 || ms < 0 || ms > 99) {
						throw new RuntimeException("数字不合法!");
					} else {
						millisecond = ((m * 60 + s) * 1000L + ms * 10);
					}
				} catch (Exception e) {

				}
			}
		}
		return millisecond;
	}

	/**
	 * 找到包含time的句子的索引
	 * 
	 * @param time
	 *            希望查找的时间毫秒数
	 * @return 该毫秒是属于第几句歌词
	 */
	public int indexAt(long time) {
		// Linear scan returning the first sentence whose isInTime accepts time, or -1 if none
		// does.
		int index = -1;
		int size = sentences.size();
		for (int i = 0; i < size; i++) {
			YYMusicSentence sentence = sentences.get(i);
			if (sentence.isInTime(time)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 得到歌词列表
	 */
	public List<YYMusicSentence> getSentenceList() {
		// Returns the internal list itself, so changes by callers affect later lookups.
		return sentences;
	}

}
