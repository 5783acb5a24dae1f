/*
 * Removes from a string every character the fixed pattern in emojiPattern matches and returns the
 * rest in order. The regex is compiled again on each call.
 */
package com.dravorix.shineu.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiFilter {

	public static String emojiPattern = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
	
	public static String emojiFilter(String emojiStr) {
		Pattern emoji = Pattern.compile(emojiPattern,
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		Matcher emojiMatcher = emoji.matcher(emojiStr);
		StringBuffer sb = new StringBuffer();
		while (emojiMatcher.find()) {
			emojiMatcher.appendReplacement(sb, "");
		}
		emojiMatcher.appendTail(sb);
		return sb.toString();
	}
}
