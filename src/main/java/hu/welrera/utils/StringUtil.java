/*
 * Fills numbered {n} placeholders from an argument array, and renders zero-padded numbers whose
 * leading zeros are dimmed with a colour code.
 */
package hu.welrera.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
	public static String format(String str, Object[] obj) {
		return format(str, ObjNumPattern, obj);
	}
	
	public static String format(String str, Pattern pattern, Object[] obj) {
		Matcher M = pattern.matcher(str);
		StringBuilder result = new StringBuilder();
		int lastEnd = 0;
		while(M.find()) {
			// Text between matches is copied unchanged and {n} takes obj[n]; "a{1}b" with
			// ["x","y"] gives "ayb", and an index past the array's end throws.
			result.append(str.substring(lastEnd, M.start())).append(obj[Integer.parseInt(M.group(1))]); 
			lastEnd = M.end();
		}
		result.append(str.substring(lastEnd, str.length()));
		return result.toString();
	}
	
	@Deprecated
	public static String format_replaceAll(String str, Pattern pattern, Object[] obj) {
		Matcher M = pattern.matcher(str);
		while(M.find())
			str = str.replace(M.group(0), String.valueOf(obj[Integer.parseInt(M.group(1))]));
		return str;
	}
	
	private final static Pattern ObjNumPattern = Pattern.compile("\\{([\\d]+)\\}");
	
	public static String printNumber(String bg, int num) {
		return printNumber(bg, num, "§f");
	}
	public static String printNumber(String bg, int num, String format) {
		String digits = Integer.toString(num);
		if((bg.length()-digits.length()) >= 0)
			digits = bg.substring(0, bg.length()-digits.length())+digits;
		// With bg "000", 5 gives "§800§f5" and 0 gives "§800§f0", so the last zero keeps the
		// number's colour.
		return digits.replaceAll("^(0*)", "§8$1"+format).replaceAll("(0"+format+")$", format+"0");
		}
}
