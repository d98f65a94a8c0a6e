/*
 * Holds a three-level region path as BkRegionItem references and moves it between Intents, JSON
 * and the shared BkRegionDb. Reading from an Intent or from JSON passes only ids to
 * BkRegionDb.getSingleton().getRegion, which rebuilds the levels from the deepest positive id, so
 * the database singleton must exist first. Missing levels read as id 0 and name "". Equality and
 * emptiness compare ids only.
 */
package com.o2o.city;

import android.content.Intent;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

/**
 * Used to contain 3-level ITEM of region.
 * @see BkRegionItem
 *
 */
public class BkRegion implements Cloneable {

    /**
     * see BkRegionItem
     */
    public BkRegionItem region_1;

    /**
     * see BkRegionItem
     */
    public BkRegionItem region_2;

    /**
     * see BkRegionItem
     */
    public BkRegionItem region_3;

    public static BkRegion makeEmptyRegion(){
        return new BkRegion();
    }
    
    public BkRegion(){
    }
    
    public String toString(){
        return region_1 + "," + region_2 + "," + region_3;
    }
    
    /**
     * Picks the deepest non-zero id: with levels 10 and 120 and no third level it returns 120, and
     * with nothing set it returns 0.
     */
    public int getBestId(){
        int ret = getRegion3Id();
        if(ret == 0){
            ret = getRegion2Id();
        }
        if(ret == 0){
            ret = getRegion1Id();
        }
        return ret;
    }
    
    public int getRegion1Id(){
        return region_1 != null ? region_1.region_id : 0;
    }
    
    public int getRegion2Id(){
        return region_2 != null ? region_2.region_id : 0;
    }
    
    public int getRegion3Id(){
        return region_3 != null ? region_3.region_id : 0;
    }
    
    public String getRegion1Name(){
        return region_1 != null ? region_1.region_name : "";
    }
    
    public String getRegion2Name(){
        return region_2 != null ? region_2.region_name : "";
    }
    
    public String getRegion3Name(){
        return region_3 != null ? region_3.region_name : "";
    }
    
    /**
     * Absent levels are written as 0, the same default that fromIntent reads back.
     */
    public void putToIntent(Intent itt){
        itt.putExtra("region_1", getRegion1Id());
        itt.putExtra("region_2", getRegion2Id());
        itt.putExtra("region_3", getRegion3Id());
    }
    
    public static BkRegion fromIntent(Intent itt){
        return BkRegionDb.getSingleton().getRegion(
                itt.getIntExtra("region_1", 0),
                itt.getIntExtra("region_2", 0),
                itt.getIntExtra("region_3", 0)
                );
    }
    
    /**
     * A null JSONObject gives null, and missing keys read as 0 through optInt.
     */
    public static BkRegion fromJO(JSONObject jo){
        BkRegion region = null;
        if(jo != null){
            int id1 = jo.optInt("region_1");
            int id2 = jo.optInt("region_2");
            int id3 = jo.optInt("region_3");
 
            region = BkRegionDb.getSingleton().getRegion(id1, id2, id3);
        }
        return region;
    }
    
    /**
     * If a level is null, its put throws and the exception is swallowed, so the object keeps only
     * the keys set before that level.
     */
    public JSONObject toJO(){
        JSONObject jo = new JSONObject();
        try{
            jo.put("region_1", region_1.region_id);
            jo.put("region_2", region_2.region_id);
            jo.put("region_3", region_3.region_id);
        }catch (Exception e){
        }
        return jo;
    }
    
    /**
     * Writes region_3 as 0 whatever region_3 holds, so only the first two levels are kept.
     */
    public JSONObject toJO12(){
        JSONObject jo = new JSONObject();
        try{
            jo.put("region_1", region_1.region_id);
            jo.put("region_2", region_2.region_id);
            jo.put("region_3", 0);
        }catch (Exception e){
        }
        return jo;
    }
    
    boolean isEmpty(){
        return (getRegion1Id() == 0 && getRegion2Id() == 0 && getRegion3Id() == 0);
    }
    
    /**
     * Two regions are equal when all three ids match, even if they hold different item objects. A
     * region with all ids 0 also equals null.
     */
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        
        if(isEmpty() && o == null){
            return true;
        }
        
        if(!(o instanceof BkRegion)){
            return false;
        }
        
        BkRegion other = (BkRegion)o;
        if(!(getRegion1Id() == other.getRegion1Id() && getRegion2Id() == other.getRegion2Id() &&  getRegion3Id() == other.getRegion3Id())){
            return false;
        }
        return true;
    }
    
    /**
     * Deep copy through clone; returns null if cloning throws.
     */
    public BkRegion copy(){
        BkRegion region = null;
        try{
            region = (BkRegion)this.clone();
        }catch(Exception e){
        }
        return region;
    }
    
    /**
     * Clones each non-null item, so the copy's levels can be changed without touching this
     * region's items.
     */
    protected Object clone() throws CloneNotSupportedException {
        BkRegion r = (BkRegion)super.clone();
        if(region_1 != null){
            r.region_1 = (BkRegionItem)region_1.clone();
        }
        
        if(region_2 != null){
            r.region_2 = (BkRegionItem)region_2.clone();
        }
        
        if(region_3 != null){
            r.region_3 = (BkRegionItem)region_3.clone();
        }
        return r;
    }

    /**
     * Drops the last character of a name of at most five characters that ends in one of the listed
     * suffixes. Longer names are returned unchanged.
     */
    String _getShortest3(String s){
        if(s.length() <= 5){
            if(s.endsWith("\ufffd\ufffd") || s.endsWith("\ufffd\ufffd") || s.endsWith("\ufffd\ufffd") ){
                return s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * Returns the level-2 name, a space, then the trimmed level-3 name. Missing levels contribute
     * empty strings.
     */
    public String getDisplayStringShort(){
        String s = _getShortest3(getRegion3Name());
        return getRegion2Name() + " " + s;
    }

    /**
     * Uses the level-3 coordinate when a level-3 id is set, else level 2, else returns null. Level
     * 1 is never used.
     */
    public LatLng getBestCoord(){
        LatLng m = null;
        if(getRegion3Id() > 0) {
            m = region_3.coord;
        }else if(getRegion2Id() > 0){
            m = region_2.coord;
        }
        return m;
    }

}
