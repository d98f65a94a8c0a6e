/*
 * Serves a read-only region hierarchy from a SQLite file that is copied once from the app assets,
 * with its table and columns named by short codes. createSingleton must run first: it copies the
 * file if missing, opens it and loads every row with a non-zero parent into an array indexed by
 * region id. Lookups by id, parent and level read that array, while name search and weather city
 * ids query the database directly. getRegion rebuilds a BkRegion by walking parent links upward
 * from the deepest id given.
 */
package renneren.com.o2o.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.mapapi.model.LatLng;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import myutil.util.BkFileUtil;

public class BkRegionDb extends SQLiteOpenHelper {

	public static final String FileName = "dr.sqlite";
	public static final String t_region = "t";
	public static final String f_id = "f1";
	public static final String f_parent_id = "f2";
	public static final String f_name = "f3";
	public static final String f_type = "f4";
	public static final String f_latitude = "f5";
	public static final String f_longitude = "f6";

	public static final String f_is_zxs = "f7";
	public static final String f_weather_cityid = "f8";
	
	/**
	 * Stays null until createSingleton or the constructor runs, so getSingleton returns null
	 * before then.
	 */
	static BkRegionDb s_singleton;

	public static BkRegionDb getSingleton() {
		return s_singleton;
	}

	/**
	 * Copies the bundled asset only when the target file is missing. An IOException is printed,
	 * the partly written file is removed and the error is thrown, so a later launch copies again.
	 */
	public static BkRegionDb createSingleton(Context context,
			String full_db_file_path) {
		// 如果目标文件不存在，请从Assets拷贝一份
		if (BkFileUtil.fileIsExists(full_db_file_path) == false) {
			InputStream db_in_asset = null;
			OutputStream db_out_local = null;
			try {
				db_in_asset = context.getAssets().open(FileName);
				db_out_local = new FileOutputStream(
						full_db_file_path);
				// streamTrans answers 0 for a copy that failed part way.
				if (BkFileUtil.streamTrans(db_in_asset, db_out_local) == 0)
					throw new IOException("copy failed: " + full_db_file_path);
				// Closing here, inside the try, sends a failure to finish writing the copy to the
				// catch block, which then deletes the file.
				db_out_local.close();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(db_out_local);
				new File(full_db_file_path).delete();
				throw new RuntimeException(e);
			} finally {
				closeQuietly(db_in_asset);
				// Covers exits where the stream was not yet closed, such as an unchecked
				// exception; closing it a second time does nothing.
				closeQuietly(db_out_local);
			}
		}
		// 必须创建
		s_singleton = new BkRegionDb(context, full_db_file_path);
		s_singleton.open();
		return s_singleton;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private BkRegionDb(Context context, String full_db_file_path) {
		// Version 1 with empty onCreate and onUpgrade means the helper never builds or migrates
		// the schema, so the tables come only from the copied file.
		super(context, full_db_file_path, null, 1);
		s_singleton = this;
	}

	public boolean isOpened() {
		return db != null;
	}

	public void open() {
		// The cache has to be filled here before any lookup, since _getItemById reads
		// cacheRegion's length.
		db = this.getReadableDatabase();
		loadToCache();
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	SQLiteDatabase db;
	BkRegionItem[] cacheRegion;

	void loadToCache() {
		ArrayList<BkRegionItem> al_region = getAllRegion();
		int max_id = 0;
		for (BkRegionItem r : al_region) {
			max_id = Math.max(max_id, r.region_id);
		}
		// The array is sized by the largest id, not the row count: ids 1, 5 and 12 give an array
		// of 13, with the unused slots left null.
		int cnt = max_id + 1;
		cacheRegion = new BkRegionItem[cnt];
		for (BkRegionItem r : al_region) {
			cacheRegion[r.region_id] = r;
		}
	}

	// 还原库中以编号编码存储的经纬度
	LatLng decode(double latitude, double longitude, int id, int parent_id) {
		// A zero or NaN in either stored value yields the point 0,0 instead of a decoded one.
		if (latitude == 0.0 || Double.isNaN(latitude) || longitude == 0.0
				|| Double.isNaN(longitude)) {
			return new LatLng(0.0, 0.0);
		}
		double jdfMid, wdfMid;
		double jdf, wdf;
		jdfMid = parent_id;
		wdfMid = parent_id;
		// Reverses the stored values by subtracting parent_id, dividing by the id plus an offset
		// and subtracting a constant. For id 7 and parent 2, a stored 275882 gives (275882 - 2) /
		// 440 - 587 = 40.
		jdf = (latitude - jdfMid) / (id + 433) - 587.0;
		wdf = (longitude - wdfMid) / (id + 611) - 291.0;
		return new LatLng(jdf, wdf);
	}

	public ArrayList<BkRegionItem> getAllRegion() {
		ArrayList<BkRegionItem> al = new ArrayList<BkRegionItem>(3000);
		// Rows whose parent is 0 are left out, so they never enter the cache, and lookups on their
		// ids return null.
		Cursor cursor = db.rawQuery("SELECT f1,f2,f3,f4,f7,f5,f6 FROM t"
				+ " WHERE f2!=0", null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			BkRegionItem item = new BkRegionItem();
			item.region_id = cursor.getInt(0);
			item.parent_id = cursor.getInt(1);
			item.region_name = cursor.getString(2);
			item.region_type = cursor.getInt(3);
			item.is_zxs = cursor.getInt(4) > 0;
			item.coord = decode(cursor.getDouble(5), cursor.getDouble(6),
					item.region_id, item.parent_id);
			al.add(item);
			cursor.moveToNext();
		}
		cursor.close();

		return al;
	}

	public BkRegionItem _getItemById(int region_id) {
		// Id 0, negative ids and ids beyond the largest cached one all return null.
		if (region_id > 0 && region_id < cacheRegion.length) {
			return cacheRegion[region_id];
		}
		return null;
	}

	public String getRegionNameById(int region_id) {
		BkRegionItem r = _getItemById(region_id);
		return r != null ? r.region_name : null;
	}

	public BkRegionItem getRegionItemById(int region_id) {
		return _getItemById(region_id);
	}

	public ArrayList<BkRegionItem> getRegion1List() {
		ArrayList<BkRegionItem> al = new ArrayList<BkRegionItem>(100);
		// Scanning the array in index order returns the matches sorted by ascending id.
		for (int i = 0; i < cacheRegion.length; i++) {
			BkRegionItem r = cacheRegion[i];
			if (r != null && r.region_type == 1) {
				al.add(r);
			}
		}
		return al;
	}
	
	public ArrayList<BkRegionItem> getChildrenByParentId(int parent_id) {
		ArrayList<BkRegionItem> al = new ArrayList<BkRegionItem>(100);
		for (int i = 0; i < cacheRegion.length; i++) {
			BkRegionItem r = cacheRegion[i];
			if (r != null && r.parent_id == parent_id) {
				al.add(r);
			}
		}
		return al;
	}

	public BkRegionItem getParent(int region_id) {
		BkRegionItem region_item = null;
		BkRegionItem r = _getItemById(region_id);
		if (r != null) {
			region_item = _getItemById(r.parent_id);
		}
		return region_item;
	}

	public ArrayList<BkRegionItem> searchByString(String keyword) {
		ArrayList<BkRegionItem> al = new ArrayList<BkRegionItem>(100);
		// The keyword is wrapped in percent signs and bound as a parameter, so any name containing
		// it matches; % or _ inside the keyword still act as LIKE wildcards. Items built here
		// carry no coord.
		Cursor cursor = db.rawQuery("SELECT f1,f2,f3,f4,f7 FROM t"
				+ " WHERE f3 LIKE ?", new String[] { "%" + keyword + "%" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BkRegionItem item = new BkRegionItem();
			item.region_id = cursor.getInt(0);
			item.parent_id = cursor.getInt(1);
			item.region_name = cursor.getString(2);
			item.region_type = cursor.getInt(3);
			item.is_zxs = cursor.getInt(4) > 0;
			al.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return al;
	}

	/**
	 * Only the deepest positive id is used: its ancestors come from parent_id links, and an id not
	 * in the cache leaves that level and every level above it null. With all ids 0 the result is
	 * an empty region, never null.
	 */
	public BkRegion getRegion(int region_1_id, int region_2_id, int region_3_id) {
		BkRegion region = new BkRegion();
		if (region_3_id > 0) {
			region.region_3 = _getItemById(region_3_id);
			region.region_2 = region.region_3 != null ? _getItemById(region.region_3.parent_id) : null;
			region.region_1 = region.region_2 != null ? _getItemById(region.region_2.parent_id) : null;
		}
		else if (region_2_id > 0) {
			region.region_3 = null;
			region.region_2 = _getItemById(region_2_id);
			region.region_1 = region.region_2 != null ? _getItemById(region.region_2.parent_id) : null;
		} else if (region_1_id > 0) {
			region.region_3 = null;
			region.region_2 = null;
			region.region_1 = _getItemById(region_1_id);
		}
		return region;
	}

	public int getRegion2IdWithId(int id) {
		BkRegion r = getRegion(id);
		if (r == null)
			return 0;
		// A level-1 region has no level 2, so the given id itself is returned.
		return r.region_2 != null ? r.region_2.region_id : id;
	}

	public BkRegion getRegion(int id) {
		BkRegion region = null;
		BkRegionItem r = _getItemById(id);
		if (r != null) {
			// Region types 1 to 3 pick the level, and any other type leaves the result null.
			if (r.region_type == 3) {
				region = getRegion(0, 0, id);
			} else if (r.region_type == 2) {
				region = getRegion(0, id, 0);
			} else if (r.region_type == 1) {
				region = getRegion(id, 0, 0);
			}
		}
		return region;
	}

	// 查取天气预报的CITYID
	public String getWeatherCityId(int region_id) {
		BkRegion region = getRegion(region_id);
		if (region == null)
			return null;
		// Falls back from the deepest level upward until a row yields a value; a level whose id is
		// 0 is still queried.
		String city = _getWeatherCityId(region.getRegion3Id());
		if (city == null) {
			city = _getWeatherCityId(region.getRegion2Id());
			if (city == null) {
				city = _getWeatherCityId(region.getRegion1Id());
			}
		}
		return city;
	}

	private String _getWeatherCityId(int region_id) {
		String city = null;
		// Reads the database rather than the cache, because the weather id column is never loaded
		// into BkRegionItem.
		Cursor cursor = db.rawQuery("SELECT f8 FROM t WHERE f1 =?",
				new String[] { String.valueOf(region_id) });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			city = cursor.getString(0);
		}
		cursor.close();
		return city;
	}

	String _removeTail(String string, String s) {
		if (string.endsWith(s)) {
			return string.substring(0, string.length() - s.length());
		}
		return string;
	}

	String removeCityNamePostfix(String string) {
		String s = string;
		// Each suffix is removed at most once and in this order, so an earlier removal can expose
		// a later suffix.
		s = _removeTail(s, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		s = _removeTail(s, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		s = _removeTail(s, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

		s = _removeTail(s, "\u02a1");
		s = _removeTail(s, "\ufffd\ufffd");
		s = _removeTail(s, "\ufffd\ufffd");
		s = _removeTail(s, "\ufffd\ufffd");
		return s;
	}

	public BkRegion regionFromName(String string) {
		BkRegion region = null;

		string = removeCityNamePostfix(string);
		ArrayList<BkRegionItem> ls = searchByString(string);
		if (ls.size() > 0) {
			// 选出级别最细的区域
			BkRegionItem rr = null;
			int max_type = 0;
			for (BkRegionItem r : ls) {
				// The strict comparison keeps the first item of the highest type when several
				// items share that type.
				if (r.region_type > max_type) {
					max_type = r.region_type;
					rr = r;
				}
			}

			region = getRegion(rr.region_id);
		}
		return region;
	}
}
