/*
 * Converts chat text with bracketed emoji codes into HTML, and builds a lookup from each code to
 * its drawable resource id. toHtml rewrites codes as img tags naming drawables m000 to m103.
 * getEmojiMap finds those same drawables by reflection and keys them with the same code strings,
 * so a code that toHtml knows appears in the map under the same text.
 */
package cn.welvonia.utils;

import cn.welvonia.R;

import java.util.HashMap;
import java.util.Map;

public class EmojiUtils {
	/**
	 * Input must not be null. Codes 0 to 9 are written with two digits, such as [/07], while image
	 * names always use three, such as m007.
	 */
	public static String toHtml(String content) {
		// Existing angle brackets are escaped first, before any img tags are added, so the tags
		// inserted below are not escaped themselves.
		content = content.replaceAll("<", "&lt;");
		// Line breaks become br tags because HTML rendering otherwise collapses them.
		content = content.replaceAll("\n", "<br>");
		// Each replace is a literal match that includes the closing bracket, so [/10] does not
		// also consume the start of [/100].
		content = content.replace("[/00]", "<img src=\"m000\"/>");
		content = content.replace("[/01]", "<img src=\"m001\"/>");
		content = content.replace("[/02]", "<img src=\"m002\"/>");
		content = content.replace("[/03]", "<img src=\"m003\"/>");
		content = content.replace("[/04]", "<img src=\"m004\"/>");
		content = content.replace("[/05]", "<img src=\"m005\"/>");
		content = content.replace("[/06]", "<img src=\"m006\"/>");
		content = content.replace("[/07]", "<img src=\"m007\"/>");
		content = content.replace("[/08]", "<img src=\"m008\"/>");
		content = content.replace("[/09]", "<img src=\"m009\"/>");
		content = content.replace("[/10]", "<img src=\"m010\"/>");
		content = content.replace("[/11]", "<img src=\"m011\"/>");
		content = content.replace("[/12]", "<img src=\"m012\"/>");
		content = content.replace("[/13]", "<img src=\"m013\"/>");
		content = content.replace("[/14]", "<img src=\"m014\"/>");
		content = content.replace("[/15]", "<img src=\"m015\"/>");
		content = content.replace("[/16]", "<img src=\"m016\"/>");
		content = content.replace("[/17]", "<img src=\"m017\"/>");
		content = content.replace("[/18]", "<img src=\"m018\"/>");
		content = content.replace("[/19]", "<img src=\"m019\"/>");
		content = content.replace("[/20]", "<img src=\"m020\"/>");
		content = content.replace("[/21]", "<img src=\"m021\"/>");
		content = content.replace("[/22]", "<img src=\"m022\"/>");
		content = content.replace("[/23]", "<img src=\"m023\"/>");
		content = content.replace("[/24]", "<img src=\"m024\"/>");
		content = content.replace("[/25]", "<img src=\"m025\"/>");
		content = content.replace("[/26]", "<img src=\"m026\"/>");
		content = content.replace("[/27]", "<img src=\"m027\"/>");
		content = content.replace("[/28]", "<img src=\"m028\"/>");
		content = content.replace("[/29]", "<img src=\"m029\"/>");
		content = content.replace("[/30]", "<img src=\"m030\"/>");
		content = content.replace("[/31]", "<img src=\"m031\"/>");
		content = content.replace("[/32]", "<img src=\"m032\"/>");
		content = content.replace("[/33]", "<img src=\"m033\"/>");
		content = content.replace("[/34]", "<img src=\"m034\"/>");
		content = content.replace("[/35]", "<img src=\"m035\"/>");
		content = content.replace("[/36]", "<img src=\"m036\"/>");
		content = content.replace("[/37]", "<img src=\"m037\"/>");
		content = content.replace("[/38]", "<img src=\"m038\"/>");
		content = content.replace("[/39]", "<img src=\"m039\"/>");
		content = content.replace("[/40]", "<img src=\"m040\"/>");
		content = content.replace("[/41]", "<img src=\"m041\"/>");
		content = content.replace("[/42]", "<img src=\"m042\"/>");
		content = content.replace("[/43]", "<img src=\"m043\"/>");
		content = content.replace("[/44]", "<img src=\"m044\"/>");
		content = content.replace("[/45]", "<img src=\"m045\"/>");
		content = content.replace("[/46]", "<img src=\"m046\"/>");
		content = content.replace("[/47]", "<img src=\"m047\"/>");
		content = content.replace("[/48]", "<img src=\"m048\"/>");
		content = content.replace("[/49]", "<img src=\"m049\"/>");
		content = content.replace("[/50]", "<img src=\"m050\"/>");
		content = content.replace("[/51]", "<img src=\"m051\"/>");
		content = content.replace("[/52]", "<img src=\"m052\"/>");
		content = content.replace("[/53]", "<img src=\"m053\"/>");
		content = content.replace("[/54]", "<img src=\"m054\"/>");
		content = content.replace("[/55]", "<img src=\"m055\"/>");
		content = content.replace("[/56]", "<img src=\"m056\"/>");
		content = content.replace("[/57]", "<img src=\"m057\"/>");
		content = content.replace("[/58]", "<img src=\"m058\"/>");
		content = content.replace("[/59]", "<img src=\"m059\"/>");
		content = content.replace("[/60]", "<img src=\"m060\"/>");
		content = content.replace("[/61]", "<img src=\"m061\"/>");
		content = content.replace("[/62]", "<img src=\"m062\"/>");
		content = content.replace("[/63]", "<img src=\"m063\"/>");
		content = content.replace("[/64]", "<img src=\"m064\"/>");
		content = content.replace("[/65]", "<img src=\"m065\"/>");
		content = content.replace("[/66]", "<img src=\"m066\"/>");
		content = content.replace("[/67]", "<img src=\"m067\"/>");
		content = content.replace("[/68]", "<img src=\"m068\"/>");
		content = content.replace("[/69]", "<img src=\"m069\"/>");
		content = content.replace("[/70]", "<img src=\"m070\"/>");
		content = content.replace("[/71]", "<img src=\"m071\"/>");
		content = content.replace("[/72]", "<img src=\"m072\"/>");
		content = content.replace("[/73]", "<img src=\"m073\"/>");
		content = content.replace("[/74]", "<img src=\"m074\"/>");
		content = content.replace("[/75]", "<img src=\"m075\"/>");
		content = content.replace("[/76]", "<img src=\"m076\"/>");
		content = content.replace("[/77]", "<img src=\"m077\"/>");
		content = content.replace("[/78]", "<img src=\"m078\"/>");
		content = content.replace("[/79]", "<img src=\"m079\"/>");
		content = content.replace("[/80]", "<img src=\"m080\"/>");
		content = content.replace("[/81]", "<img src=\"m081\"/>");
		content = content.replace("[/82]", "<img src=\"m082\"/>");
		content = content.replace("[/83]", "<img src=\"m083\"/>");
		content = content.replace("[/84]", "<img src=\"m084\"/>");
		content = content.replace("[/85]", "<img src=\"m085\"/>");
		content = content.replace("[/86]", "<img src=\"m086\"/>");
		content = content.replace("[/87]", "<img src=\"m087\"/>");
		content = content.replace("[/88]", "<img src=\"m088\"/>");
		content = content.replace("[/89]", "<img src=\"m089\"/>");
		content = content.replace("[/90]", "<img src=\"m090\"/>");
		content = content.replace("[/91]", "<img src=\"m091\"/>");
		content = content.replace("[/92]", "<img src=\"m092\"/>");
		content = content.replace("[/93]", "<img src=\"m093\"/>");
		content = content.replace("[/94]", "<img src=\"m094\"/>");
		content = content.replace("[/95]", "<img src=\"m095\"/>");
		content = content.replace("[/96]", "<img src=\"m096\"/>");
		content = content.replace("[/97]", "<img src=\"m097\"/>");
		content = content.replace("[/98]", "<img src=\"m098\"/>");
		content = content.replace("[/99]", "<img src=\"m099\"/>");
		// Codes 100 to 103 have three digits and map straight to images of the same number, for
		// example [/101] to m101.
		content = content.replace("[/100]", "<img src=\"m100\"/>");
		content = content.replace("[/101]", "<img src=\"m101\"/>");
		content = content.replace("[/102]", "<img src=\"m102\"/>");
		content = content.replace("[/103]", "<img src=\"m103\"/>");
		return content;
	}

	/**
	 * Builds a map from emoji code text to drawable resource id by reading the generated drawable
	 * fields through reflection.
	 */
	public static Map<String, Integer> getEmojiMap() {
		Map<String, Integer> emoji = new HashMap<String, Integer>();
		try {
			// Runs 104 times for indices 0 to 103, the same range toHtml handles.
			for (int i = 0; i < 104; i++) {// 表情个数

				// For one-digit indices the field name gets two zeros and the key one: i=7 gives
				// field m007 and key [/07].
				if (i >= 0 && i < 10) {
					// get(null) reads the static field value; it is converted through its string
					// form into an int.
					int resId = Integer.parseInt(R.drawable.class
							.getDeclaredField("m00" + i).get(null).toString());// 得到资源文件名称对应表情。

					emoji.put("[/0" + i + "]", resId);

				} else if (i >= 10 && i < 100) {
					int resId = Integer.parseInt(R.drawable.class
							.getDeclaredField("m0" + i).get(null).toString());

					emoji.put("[/" + i + "]", resId);
				} else {
					// For three-digit indices there is no padding: i=103 gives field m103 and key
					// [/103].
					int resId = Integer.parseInt(R.drawable.class
							.getDeclaredField("m" + i).get(null).toString());

					emoji.put("[/" + i + "]", resId);
				}

			}

		} catch (Exception e) {
			// The try wraps the whole loop, so the first missing field ends the lookup, and only
			// the entries added before it are returned.
			android.util.Log.i("demo", "emoji error :" + e.toString());
		}
		return emoji;
	}
}
