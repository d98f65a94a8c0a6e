package renneren.com.o2o.util;

import android.widget.EditText;

import java.util.List;

import myutil.util.BkUtil;

public class StringUtil {
    /**
     * null and "" are empty; blanks are not.
     */
    public static boolean isEmpty(String str) {
        return BkUtil.isEmpty(str);
    }

    /**
     * Null-safe equality: two nulls are equal, null and "" are not.
     */
    public static boolean isEqual(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }

    /**
     * null becomes "", anything else is returned as it is.
     */
    public static String safeString(String str) {
        return str == null ? "" : str;
    }

    public static String getTrim(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Returns str when it is not empty, else def (even if def is empty too).
     */
    public static String getNoNullString(String str, String def) {
        return isEmpty(str) ? def : str;
    }

    /**
     * Comma separated, no escaping: {"1", "2"} gives "1,2", an empty array "".
     */
    public static String join(String[] strings) {
        return BkUtil.join(strings);
    }

    public static String join(List<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(strings.get(i));
        }
        return sb.toString();
    }
}
