/*
 * Converts between a "longitude,latitude" string and location objects. loc2String and string2Loc
 * form a round trip, so "116.4,39.9" parses to LatLng(39.9, 116.4).
 */
package renneren.com.o2o.util;

import java.util.Locale;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

public class MapUtil {
    public static String loc2String(BDLocation l) {
        if (null == l) return "0,0";
        // Locale.US forces '.' as the decimal mark, so the only comma is the separator that
        // string2Loc splits on.
        return String.format(Locale.US, "%f,%f", l.getLongitude(), l.getLatitude());
    }

    public static LatLng string2Loc(String s) {
        if (StringUtil.isEmpty(s)) return null;
        String[] p = s.split(",");
        // A string without exactly one comma gives null. A part that is not a number makes
        // parseDouble throw NumberFormatException.
        if (p.length != 2) return null;
        return new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
    }
}
