/*
 * Logs throwables under one tag and checks phone numbers and verification codes; both checks trim
 * their input first and reject null.
 */
package util;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable e) {
        Log.e("icamera", String.valueOf(e.getMessage()), e);
    }

    // 11位手机号
    public static boolean isValidPhone(String phone) {
        // Matches 1 followed by ten digits, so " 13800000001 " passes after trimming while a
        // ten-digit number fails.
        return phone != null && phone.trim().matches("1\\d{10}");
    }

    // 6位数字验证码
    public static boolean isValidCode(String code) {
        return code != null && code.trim().matches("\\d{6}");
    }
}
