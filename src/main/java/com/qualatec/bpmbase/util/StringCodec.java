/*
 * Decodes text escaped by JavaScript's escape().
 */
package com.qualatec.bpmbase.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCodec {

    private static final Pattern ESCAPE = Pattern.compile("%u([0-9a-fA-F]{4})|%([0-9a-fA-F]{2})");

    /**
     * 还原JavaScript的escape()：%XX与%uXXXX，其余字符不变
     */
    public static String decode(String src) {
        Matcher matcher = ESCAPE.matcher(src);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            // Group 1 holds the four digits of %uXXXX and group 2 the two of %XX; malformed ones
            // such as %2 or %zz don't match and stay as written.
            String hex = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            char c = (char) Integer.parseInt(hex, 16);
            // quoteReplacement keeps a decoded $ or \ from being read as a group reference.
            matcher.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
