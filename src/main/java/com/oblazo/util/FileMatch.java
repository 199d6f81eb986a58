package com.oblazo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileMatch {

	/**
	 * The texts between each <strTag> and </strTag> of strContent, in order, as they stand.
	 */
	public static List<String> matchRootListNoencode(String strContent, String strTag) {
		List<String> lstRet = new ArrayList<String>();
		Matcher matcher = Pattern.compile("<" + strTag + ">(.*?)</" + strTag + ">",
				Pattern.DOTALL).matcher(strContent);
		while (matcher.find()) {
			lstRet.add(matcher.group(1));
		}
		return lstRet;
	}
}
