/*
 * Rounds a float to one decimal place as text; exact halves go down, so 2.25f gives "2.2".
 */
package com.fenvanix.dashboardview.util;

import java.math.BigDecimal;

public class StringUtil {
    /**
     * 浮点型保留一位小数方法
     */
    public static String floatFormat(float number) {
        BigDecimal bd = new BigDecimal(number);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_DOWN);
        return bd.toString();
    }

}
