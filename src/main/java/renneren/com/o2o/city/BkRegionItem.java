/*
 * Holds one cached region row: its id, its parent link, its name, its level and its decoded
 * coordinate.
 */
package renneren.com.o2o.city;

import com.baidu.mapapi.model.LatLng;

public class BkRegionItem implements Cloneable {
	public int region_id;
	public int parent_id;
	public String region_name;
	public int region_type;
	public LatLng coord;
	public boolean is_zxs;

	// -----------------------------------------------
	// toString
	@Override
	public String toString() {
		return "" + region_id;
	}
  
  @Override
  protected Object clone() throws CloneNotSupportedException {
    BkRegionItem inst = (BkRegionItem)super.clone();
    // coord gets its own LatLng, so a clone shares no coordinate object with the original.
    inst.coord = new LatLng(coord.latitude, coord.longitude);
    return inst;
  }
}
