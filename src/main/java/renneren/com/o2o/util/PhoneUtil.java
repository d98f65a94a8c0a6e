package renneren.com.o2o.util;

import java.util.regex.Pattern;

public class PhoneUtil {
    /**
     * Mainland mobile numbers: 11 digits, starting with 1 and a second digit 3-9, e.g. 13812345678.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobilePhone(String phone) {
        return MOBILE.matcher(phone).matches();
    }
}
