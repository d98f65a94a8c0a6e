/*
 * Helpers for coordinates: straight-line distance between two points, and a check that a
 * latitude/longitude pair holds usable values.
 */
package myutil.util;

import android.location.Location;

public class BkMapUtil {
	/**
	 * All calls to distanceOf share this single-element buffer.
	 */
	static float[] results = new float[1]; 
	public static float distanceOf(double startLatitude, double startLongitude,
			double endLatitude, double endLongitude) {
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return results[0];
	}
	
	public static boolean isValid(double lat, double lng){
		// Zero counts as invalid, so (0, 120) is rejected just like NaN.
		return !Double.isNaN(lat)&&!Double.isNaN(lng)&&lat!=0d&&lng!=0d;
	}

}
