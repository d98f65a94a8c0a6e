package com.o2o.city;

import com.baidu.mapapi.model.LatLng;

public class BkRegionItem implements Cloneable {
    public int region_id;      //id
    public int parent_id;      //parent region id
    public String region_name; //name
    public int region_type;    //level 1, 2 or 3
    public LatLng coord;       //lat, lng
    public boolean is_zxs;     //zhi xia shi
    
    /**
     * Only the id, so BkRegion.toString prints e.g. "3,12,null" when region_3 is null.
     */
    public String toString(){
        return region_id + "";
    }

    /**
     * Gives the clone its own LatLng instead of sharing this item's.
     */
    protected Object clone() throws CloneNotSupportedException {
        BkRegionItem ri = (BkRegionItem)super.clone();
        ri.coord = new LatLng(coord.latitude, coord.longitude);
        return ri;
    }
}
