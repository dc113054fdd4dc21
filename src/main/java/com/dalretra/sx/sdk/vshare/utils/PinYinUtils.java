/*
 * Both public methods go through convert, which maps each char through pinyin4j with lower-case,
 * toneless output.
 */
package com.dalretra.sx.sdk.vshare.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text; other characters pass through.
 */
public class PinYinUtils {

	public static String getPinYin(String s) {
		return convert(s, false);
	}

	public static String getPinYinHeadChar(String s) {
		return convert(s, true);
	}

	private static String convert(String s, boolean headOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] pinyin = null;
			try {
				// Returns null for a char with no pinyin, such as a Latin letter or digit; the
				// format exception is swallowed, and either case appends the char unchanged.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin == null || pinyin.length == 0) {
				sb.append(c);
			} else {
				// Only the first reading of a polyphonic character is used; head mode keeps just
				// its first letter, so two Chinese characters give two letters.
				sb.append(headOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return sb.toString();
	}
}
