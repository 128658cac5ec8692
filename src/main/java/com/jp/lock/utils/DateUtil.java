package com.jp.lock.utils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /*
     * 将时间字符串转换为Date
     */
    public static Date stringToDate(String dateStr) {
        //注意format的格式要与日期String的格式相匹配
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition overload returns null instead of throwing when the text does not match
        // the pattern; no text at all gives null too.
        return dateStr == null ? null : sdf.parse(dateStr, pos);
    }
}
