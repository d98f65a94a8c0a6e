/*
 * Represents a place as up to three levels of region items, from the top level down, rebuilt
 * through the BkRegionDb singleton's cache. Ids of absent levels read as 0 and their names as
 * empty strings, and the deepest level present drives id choice and coordinates. A region travels
 * between screens as three int extras and in JSON as three id keys. Both forms are turned back
 * into a region by BkRegionDb.getRegion, so that singleton must exist before fromIntent or fromJO
 * is called.
 */
package renneren.com.o2o.city;

import android.content.Intent;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

public class BkRegion implements Cloneable {

	public BkRegionItem region_1;
	public BkRegionItem region_2;
	public BkRegionItem region_3;

	public static BkRegion makeEmptyRegion() {
		return new BkRegion();
	}

	// -----------------------------------------------
	// toString
	@Override
	public String toString() {
		return region_1 + "," + region_2 + "," + region_3;
	}

	/**
	 * Returns the deepest non-zero id; with levels 1 and 2 set to 10 and 25 and no level 3, the
	 * result is 25.
	 */
	public int getBestId() {
		int r = getRegion3Id();
		if (r == 0) {
			r = getRegion2Id();
		}
		if (r == 0) {
			r = getRegion1Id();
		}
		return r;
	}

	public int getRegion1Id() {
		return region_1 != null ? region_1.region_id : 0;
	}

	public int getRegion2Id() {
		return region_2 != null ? region_2.region_id : 0;
	}

	public int getRegion3Id() {
		return region_3 != null ? region_3.region_id : 0;
	}

	public String getRegion1Name() {
		return region_1 != null ? region_1.region_name : "";
	}

	public String getRegion2Name() {
		return region_2 != null ? region_2.region_name : "";
	}

	public String getRegion3Name() {
		return region_3 != null ? region_3.region_name : "";
	}

	// -----------------------------------------------
	// 此函数务必与fromIntent配对
	public void putToIntent(Intent intent) {
		intent.putExtra("region_1", getRegion1Id());
		intent.putExtra("region_2", getRegion2Id());
		intent.putExtra("region_3", getRegion3Id());
	}

	// 此函数务必与putToIntent配对
	public static BkRegion fromIntent(Intent i) {
		// getRegion uses only the deepest non-zero id and derives the upper levels from parent
		// links, so upper ids in the extras that do not match are ignored.
		BkRegion region = BkRegionDb.getSingleton().getRegion(
				i.getIntExtra("region_1", 0),
				i.getIntExtra("region_2", 0),
				i.getIntExtra("region_3", 0));
		return region;
	}

	public static BkRegion fromJO(JSONObject jo) {
		if (jo != null) {
			int r1_id = jo.optInt("region_1");
			int r2_id = jo.optInt("region_2");
			int r3_id = jo.optInt("region_3");
			BkRegion region = BkRegionDb.getSingleton().getRegion( r1_id,
			          r2_id, r3_id);
			return region;
		}
		return null;
	}
	
	public JSONObject toJO() {
		JSONObject jo = new JSONObject();
		// When a level is null, its put throws and the exception is swallowed, so the object keeps
		// only the keys written before that level.
		try {
			jo.put("region_1", region_1.region_id);
			jo.put("region_2", region_2.region_id);
			jo.put("region_3", region_3.region_id);
		} catch(Exception e) {
		}
		return jo;
	}

  /**
   * Writes region_3 as 0 whatever it holds, so decoding the result rebuilds the region from level
   * 2 down.
   */
  public JSONObject toJO12() {
    JSONObject jo = new JSONObject();
    try {
      jo.put("region_1", region_1.region_id);
      jo.put("region_2", region_2.region_id);
      jo.put("region_3", 0);
    } catch(Exception e) {
    }
    return jo;
  }

	boolean isEmpty() {
		return getRegion1Id() == 0 && getRegion2Id() == 0 && getRegion3Id() == 0;
	}

	@Override
	public boolean equals(Object o) {
		// 简易版 只保证逻辑正确
		// 和 hashCode 也不兼容
		if (this == o)
			return true;
		// An empty region compares equal to null.
		if (isEmpty() && o == null)
			return true;
		if (!(o instanceof BkRegion))
			return false;

		BkRegion that = (BkRegion) o;

		return (this.getRegion1Id() == that.getRegion1Id()
				&& this.getRegion2Id() == that.getRegion2Id() && this
				.getRegion3Id() == that.getRegion3Id());
	}

	/**
	 * Returns a copy whose items are cloned as well, or null when cloning throws.
	 */
	public BkRegion copy() {
		BkRegion r = null;
		try {
			r = (BkRegion) this.clone();
		} catch(Exception e) {
		}
		return r;
	}
  
	@Override
	protected Object clone() throws CloneNotSupportedException {
    BkRegion inst = (BkRegion)super.clone();
    if (region_1 != null) {
      inst.region_1 = (BkRegionItem)region_1.clone();
    }
    if (region_2 != null) {
      inst.region_2 = (BkRegionItem)region_2.clone();
    }
    if (region_3 != null) {
      inst.region_3 = (BkRegionItem)region_3.clone();
    }
    return inst;
	}
    
  String _getShortest3(String s) {
    // A name of at most five characters that ends in one of the listed suffixes loses its last
    // character.
    if (s.length() <= 5
        && (s.endsWith("\ufffd\ufffd") || s.endsWith("\ufffd\ufffd") || s.endsWith("\ufffd\ufffd"))) {
      return s.substring(0, s.length()-1);
    }
    return s;
  }
  
  public String getDisplayStringShort() {
    String r3 = _getShortest3(getRegion3Name());
    return getRegion2Name() + " " + r3;
  }

	public LatLng getBestCoord() {
		// A positive id implies the item is non-null; a region that holds only level 1 yields
		// null.
		if (getRegion3Id() > 0) {
			return region_3.coord;
		} else if (getRegion2Id() > 0) {
			return region_2.coord;
		}
		return null;
	}
}
