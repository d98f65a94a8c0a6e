/*
 * Opens a SQLite region table copied from the app assets and caches each row with a non-zero
 * parent in an array indexed by region id. Hierarchy lookups are answered from that cache.
 * createSingleton must run before getSingleton is used, and BkRegion's factory methods depend on
 * it: it copies the file if absent, opens it and fills the cache. Id, parent and children lookups
 * use only the cache, while name search and weather-id lookup run SQL against the open database on
 * each call. Coordinates are stored encoded and are decoded while loading.
 */
package com.o2o.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import util.BkFileUtil;

/**
 * Host regions db.
 * 
 * Used to fill BkRegion model.
 * 
 * Can get the children/parent/region3/region2/region1 regions.
 * Can search region by region_id or name.
 *
 *
 */
public class BkRegionDb extends SQLiteOpenHelper {
    /**
     * Asset name copied to the target path when no file exists there yet.
     */
    public  static final String  FileName = "dr.sqlite";
    public  static final String  t_region = "t";
    public  static final String  f_id = "f1";          //region id, KEY.
    public  static final String  f_parent_id = "f2";   //parent region id.
    public  static final String  f_name = "f3";        //region name.
    public  static final String  f_type = "f4";        //region type.
    public  static final String  f_is_zxs = "f7";      //is zhixiashi.
    public  static final String  f_latitude = "f5";    //encoded latitude.
    public  static final String  f_longitude = "f6";   //encoded longitude.
    public  static final String  f_weather_cityid = "f8";   //weather city id.
    /**
     * Assigned both by the constructor and by createSingleton, and shared by every caller of
     * getSingleton.
     */
    static BkRegionDb s_singleton = null;
    
    /**
     * 全局实例。
     * @return 单态
     */
    public static BkRegionDb getSingleton(){
        // Returns null until createSingleton has run; the assert checks this only when assertions
        // are enabled.
        assert(s_singleton != null);
        return s_singleton;
    }
    
    /**
     * Copies the asset only when nothing exists at filepath; a failed copy removes the partial file
     * and throws, so a later launch copies again. Then opens and fills the id cache.
     */
    public static BkRegionDb createSingleton(Context context, String filepath){
        assert(s_singleton == null);
        if(!BkFileUtil.fileIsExists(filepath)){
            try {
                InputStream ips = context.getAssets().open(FileName);
                OutputStream outstm = new FileOutputStream(filepath);
                BkFileUtil.streamTrans(ips, outstm);;
                outstm.close();
            } catch (IOException e) {
                e.printStackTrace();
                new File(filepath).delete();
                throw new RuntimeException(e);
            }
        }
        // The constructor also assigns s_singleton, and open() loads the cache before the instance
        // is handed back.
        s_singleton = new BkRegionDb(context, filepath);
        s_singleton.open();
        return s_singleton;
    }
    SQLiteDatabase db;



    /**
     * constructor.
     * @param filepath 数据库路径
     */
    private BkRegionDb(Context context, String filepath) {
        // Passes the full file path as the database name with version 1. onCreate and onUpgrade
        // are empty, so the schema and rows come only from the copied file.
        super(context, filepath, null, 1);
        s_singleton = this;
    }
    
    /**
     * check whether the db is opened.
     * @return is open
     */
    public boolean isOpened(){
        return (db != null);
    }
    /**
     * Must run before any cache-based lookup, since cacheRegion stays null until loadToCache fills
     * it.
     */
    public void open(){
        db = this.getReadableDatabase();
        assert(db != null);
        loadToCache();
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
        //db could have been copied from asset
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
    }
    
    /**
     * Clears db but keeps the cache, so id lookups still work afterwards, while searchByString and
     * getWeatherCityId need the database reopened.
     */
    public void close() {
        if(db != null){
            db.close();
            db = null;
        }
    }
    
    /**
     * Indexed directly by region id; slots for ids with no row stay null.
     */
    BkRegionItem[] cacheRegion;
    
    /**
     * Sizes the array to the largest id plus one. For example, ids 1, 5 and 9 give a length-10
     * array with seven null slots.
     */
    void loadToCache(){
        ArrayList<BkRegionItem> items = getAllRegion();
        int maxid = 0;
        for(BkRegionItem ri : items){
            maxid = Math.max(maxid, ri.region_id);
        }
        
        cacheRegion = new BkRegionItem[maxid + 1];
        
        for(BkRegionItem ri : items){
            cacheRegion[ri.region_id] = ri;
        }
    }
    
    /**
     * Zero or NaN in either raw value yields (0, 0). Otherwise each raw value is shifted by the
     * parent id, divided by the region id plus a fixed offset, then shifted again.
     */
    LatLng decode( double rawLat, double rawLng, int regionId, int parentId){
        LatLng coord;
        if(rawLat == 0 || Double.isNaN(rawLat) || rawLng == 0 || Double.isNaN(rawLng)){
            coord = new LatLng(0 , 0);
        }else{
            double lat =  (rawLat - parentId) / (regionId + 433) - 587;
            double lng =  (rawLng - parentId) / (regionId + 611) - 291;
            coord = new LatLng(lat, lng);
        }
        return coord;
    }
    
    
    /**
     * Rows whose parent id is 0 are excluded, so they never enter the cache. Columns are read by
     * position in the SELECT order.
     */
    public ArrayList<BkRegionItem> getAllRegion(){
        ArrayList<BkRegionItem> arr = new ArrayList<BkRegionItem>(3000);
        String sql = "SELECT " + f_id + "," + f_parent_id + "," + f_name + "," + f_type + "," + f_is_zxs + "," +
                     f_latitude + "," + f_longitude +
        		     " FROM " + t_region + " WHERE " + f_parent_id + "!=0";
        Cursor result = db.rawQuery( sql, null);
        result.moveToFirst();
        while (!result.isAfterLast())
        {
            BkRegionItem item = new BkRegionItem();
            item.region_id = result.getInt(0);
            item.parent_id = result.getInt(1);
            item.region_name = result.getString(2);
            item.region_type = result.getInt(3);
            item.is_zxs = result.getInt(4) > 0;
            item.coord = decode(result.getDouble(5), result.getDouble(6), item.region_id, item.parent_id);
            arr.add(item);
            result.moveToNext();
        }
        result.close();
        return arr;
    }
    
    /**
     * Ids of 0 or below, or beyond the end of the cache, give null instead of an index error.
     */
    public BkRegionItem _getItemById(int regionid){
        BkRegionItem item = null;
        if(regionid > 0 && regionid < cacheRegion.length){
            item = cacheRegion[regionid];
        }

        return item;
    }
    
    public String getRegionNameById(int regionid){
        String s = null;
        BkRegionItem item = _getItemById(regionid);
        if(item != null){
            s = item.region_name;
        }
        return s;
    }
    
    public BkRegionItem getRegionItemById(int regionid){
        return _getItemById(regionid);
    }
    
    /**
     * Scans the whole cache on each call and returns items in ascending id order.
     */
    public ArrayList<BkRegionItem> getRegion1List(){
        ArrayList<BkRegionItem> arr = new ArrayList<BkRegionItem>(100);
        for(int i = 0; i < cacheRegion.length; i++){
            BkRegionItem item = cacheRegion[i];
            if(item != null && item.region_type == 1){
                arr.add(item);
            }
        }

        return arr;
    }
    
    /*
     * by region id
     */
    public ArrayList<BkRegionItem> getChildrenByParentId(int parentid){
        // Linear scan of the cache in id order; a parent with no cached children gives an empty
        // list.
        ArrayList<BkRegionItem> arr = new ArrayList<BkRegionItem>(100);
        for(int i = 0; i < cacheRegion.length; i++){
            BkRegionItem item = cacheRegion[i];
            if(item != null && item.parent_id == parentid){
                arr.add(item);
            }
        }

        return arr;
    }

    /**
     * Returns null when the region or its parent is not cached.
     */
    public BkRegionItem getParent(int region_id){
        BkRegionItem item = _getItemById(region_id);
        item = item != null ? _getItemById(item.parent_id) : null;
        return item;
    }

    /**
     * Matches the text as a substring inside LIKE wildcards, so % or _ in str also act as
     * wildcards. The query reads the table directly, so rows with parent 0 can match, and the
     * items come back without coordinates.
     */
    public ArrayList<BkRegionItem> searchByString(String str){
        ArrayList<BkRegionItem> arr = new ArrayList<BkRegionItem>(100);
        String sql = "SELECT " + f_id + "," + f_parent_id + "," + f_name + "," + f_type + "," + f_is_zxs +
                " FROM " + t_region + " WHERE " + f_name + " LIKE ?";
        
        Cursor result = db.rawQuery( sql, new String[]{"%" + str + "%"});
        result.moveToFirst();
        while (!result.isAfterLast())
        {
            BkRegionItem item = new BkRegionItem();
            item.region_id = result.getInt(0);
            item.parent_id = result.getInt(1);
            item.region_name = result.getString(2);
            item.region_type = result.getInt(3);
            item.is_zxs = result.getInt(4) > 0;
            arr.add(item);
            result.moveToNext();
        }
        result.close();
        return arr;
    }
    
    /**
     * The deepest positive id wins, and the upper levels come from that item's parent chain, so
     * the shallower ids passed in are ignored. An unknown id leaves its level and those above it
     * null, and all non-positive ids give an empty region.
     */
    public BkRegion getRegion(int id1, int id2, int id3){
        BkRegion r = new BkRegion();
        
        if(id3 > 0){
            r.region_3 = _getItemById(id3);
            r.region_2 = r.region_3 != null ? _getItemById(r.region_3.parent_id) : null;
            r.region_1 = r.region_2 != null ? _getItemById(r.region_2.parent_id) : null;
        }else if(id2 > 0){
            r.region_3 = null;
            r.region_2 = _getItemById(id2);
            r.region_1 = r.region_2 != null ? _getItemById(r.region_2.parent_id) : null;
        }else if(id1 > 0){
            r.region_3 = null;
            r.region_2 = null;
            r.region_1 = _getItemById(id1);
        }
        return r;
    }

    /**
     * Returns the level-2 id for a level-3 id whose parent is cached or for a level-2 id. A
     * level-1 id comes back unchanged, and an unknown id or one whose type is not 1 to 3 gives 0.
     */
    public int getRegion2IdWithId(int aid){
        BkRegion r = getRegion(aid);
        if(r != null){
            if(r.region_2 != null){
                aid = r.region_2.region_id;
            }
        }else{
            aid = 0;
        }
        return aid;
    }

    /**
     * Chooses the slot from the item's own region_type, so callers need not know the level; types
     * other than 1, 2 or 3 give null.
     */
    public BkRegion getRegion(int aid){
        BkRegionItem item = _getItemById(aid);

        if(item != null){
            if(item.region_type == 3){
                return getRegion(0, 0, aid);
            }else if(item.region_type == 2){
                return getRegion(0, aid, 0);
            }else if(item.region_type == 1){
                return getRegion(aid, 0, 0);
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Tries the level-3 id first, then level 2, then level 1, and takes the first lookup that
     * returns a value. Unknown regions give null.
     */
    public String getWeatherCityId(int regionid){
        String s = null;
        BkRegion region = getRegion(regionid);
        if(region == null){
        }else{
            s = _getWeatherCityId(region.getRegion3Id());
            if(s == null){
                s = _getWeatherCityId(region.getRegion2Id());
                if(s == null){
                    s = _getWeatherCityId(region.getRegion1Id());
                }
            }
        }
        return s;
    }

    /**
     * Reads only the first matching row; no row yields null.
     */
    private String _getWeatherCityId(int regionid){
        String cityid = null;
        String sql = "SELECT " + f_weather_cityid + " FROM " + t_region + " WHERE " + f_id + " =?";
        Cursor result = db.rawQuery( sql, new String[]{String.valueOf(regionid)});
        result.moveToFirst();
        if (!result.isAfterLast())
        {
            cityid = result.getString(0);
        }
        result.close();
        return cityid;
    }

    /**
     * Removes one copy of tail from the end, if present.
     */
    String _removeTail(String s, String tail){
        if(s.endsWith(tail)){
            s = s.substring(0, s.length() - tail.length());
        }
        return s;
    }

    /**
     * Strips each listed suffix in turn, in this order, so a name can lose more than one tail.
     */
    String removeCityNamePostfix(String s){
        s = _removeTail(s, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        s = _removeTail(s, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        s = _removeTail(s, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        s = _removeTail(s, "\u02a1");
        s = _removeTail(s, "\ufffd\ufffd");
        s = _removeTail(s, "\ufffd\ufffd");
        s = _removeTail(s, "\ufffd\ufffd");
        return s;
    }

    /**
     * Searches with the suffix-stripped name and keeps the first match of the highest region_type,
     * because a later match replaces it only with a strictly larger type. No match gives null.
     */
    public BkRegion regionFromName(String s){
        ArrayList<BkRegionItem> arr = searchByString(removeCityNamePostfix(s));

        //pick the match with the largest region type
        if(arr.size() > 0){
            int type = 0;
            BkRegionItem item = null;
            for(BkRegionItem temp : arr){
                if(temp.region_type > type){
                    type = temp.region_type;
                    item = temp;
                }
            }
            return getRegion(item.region_id);
        }
        return null;
    }

}
