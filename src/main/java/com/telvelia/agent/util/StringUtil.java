/*
 * Tests strings for blankness; trim strips characters up to U+0020, so tabs count as blank.
 */
package com.telvelia.agent.util;

public class StringUtil {
    /** 是否为空白：null、空串或只有空白字符 */
    public static boolean isBlack(String text) {
        return text == null || text.trim().isEmpty();
    }
}
