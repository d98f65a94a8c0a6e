/*
 * Keeps up to 20 recent search keywords for each of four categories. The lists are static, so
 * every instance and every screen shares the same data. The first instance built in a process
 * loads all four lists from stored preferences. After that, each add or clear edits one list in
 * place and writes the whole list back under its category key. Callers get the live list from
 * getHistory, so an adapter built on it shows changes once they call notifyDataSetChanged.
 */
package com.vellavo.tw.ui.search;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import renneren.com.o2o.util.SpUtil;
import renneren.com.o2o.util.StringUtil;

public class SearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static and only mutated in place, never reassigned, so a list handed out by getHistory stays
	 * the one this class edits.
	 */
	private static ArrayList<String> historys_fun = new ArrayList<String>();
	private static ArrayList<String> historys_qinzi = new ArrayList<String>();
	private static ArrayList<String> historys_goods = new ArrayList<String>();
	private static ArrayList<String> historys_look = new ArrayList<String>();

	public static final String FunHistoryType = "search_history_fun";
	public static final String QinziHistoryType = "search_history_qinzi";
	public static final String GoodsHistoryType = "search_history_goods";
	public static final String LookHistoryType = "search_history_look";

	/**
	 * Static, so loading happens once per process; later constructors skip it and reuse the lists
	 * already in memory.
	 */
	public static boolean need_load = true;

	/**
	 * Cap on entries per category; each add method trims its list to this size right after
	 * inserting.
	 */
	public int length = 20;
	public Context context;

	public SearchHistory(Context context) {
		super();
		this.context = context;
		if (need_load) {
			loadHistory();
			need_load = false;
		}
	}

	/**
	 * Returns the shared list itself rather than a copy; any type string that matches none of the
	 * four keys falls back to the fun list.
	 */
	public ArrayList<String> getHistory(String type) {
		if (type.equals(FunHistoryType))
			return historys_fun;
		else if (type.equals(QinziHistoryType))
			return historys_qinzi;
		else if (type.equals(GoodsHistoryType))
			return historys_goods;
		else if (type.equals(LookHistoryType))
			return historys_look;
		else
			return historys_fun;
	}

	// Each history is stored as one string with entries joined by "!@#"
	public void loadHistory() {
		// A stored value of length zero leaves a list untouched. Otherwise split returns the
		// entries in stored order, newest first, because the add methods put new keys at index 0.
		historys_fun.clear();
		String def = SpUtil.getString(context, FunHistoryType);
		if (def.length() > 0) {
			historys_fun.addAll(Arrays.asList(def.split("!@#")));
		}

		String def2 = SpUtil.getString(context, QinziHistoryType);
		if (def2.length() > 0) {
			historys_qinzi.addAll(Arrays.asList(def2.split("!@#")));
		}

		String def3 = SpUtil.getString(context, GoodsHistoryType);
		if (def3.length() > 0) {
			historys_goods.addAll(Arrays.asList(def3.split("!@#")));
		}

		String def4 = SpUtil.getString(context, LookHistoryType);
		if (def4.length() > 0) {
			historys_look.addAll(Arrays.asList(def4.split("!@#")));
		}
	}

	/**
	 * Joins the list with the same separator that loadHistory splits on and stores it under
	 * classfy, which the callers here always pass as one of the four type keys.
	 */
	public void saveHistory(String classfy, ArrayList<String> lists) {
		SpUtil.set(context, classfy, StringUtil.join(lists, "!@#"));
	}

	/**
	 * Moves key to the front and removes any earlier copy, so each keyword appears once. Example:
	 * with 20 entries and a new key, the insert makes 21 and the trim keeps indices 0 to 19,
	 * dropping the oldest. A repeated key leaves the size at 20.
	 */
	public void addHistory_fun(String key) {
		if (historys_fun.contains(key)) {
			historys_fun.remove(key);
		}
		historys_fun.add(0, key);
		if (historys_fun.size() > length) {
			// The kept range is copied first because subList is a view of the list that is cleared
			// next; clear plus addAll keeps the same list object alive for adapters.
			ArrayList<String> s = new ArrayList<String>(historys_fun.subList(0, length));
			historys_fun.clear();
			historys_fun.addAll(s);
		}
		saveHistory(FunHistoryType, historys_fun);
	}

	public void addHistory_qinzi(String key) {
		if (historys_qinzi.contains(key)) {
			historys_qinzi.remove(key);
		}
		historys_qinzi.add(0, key);

		if (historys_qinzi.size() > length) {
			ArrayList<String> s = new ArrayList<String>(historys_qinzi.subList(0, length));
			historys_qinzi.clear();
			historys_qinzi.addAll(s);
		}
		saveHistory(QinziHistoryType, historys_qinzi);
	}

	public void addHistory_goods(String key) {
		if (historys_goods.contains(key)) {
			historys_goods.remove(key);
		}
		historys_goods.add(0, key);

		if (historys_goods.size() > length) {
			ArrayList<String> s = new ArrayList<String>(historys_goods.subList(0, length));
			historys_goods.clear();
			historys_goods.addAll(s);
		}
		saveHistory(GoodsHistoryType, historys_goods);
	}

	public void addHistory_look(String key) {
		if (historys_look.contains(key)) {
			historys_look.remove(key);
		}
		historys_look.add(0, key);

		if (historys_look.size() > length) {
			ArrayList<String> s = new ArrayList<String>(historys_look.subList(0, length));
			historys_look.clear();
			historys_look.addAll(s);
		}
		saveHistory(LookHistoryType, historys_look);
	}

	/**
	 * Clears in place, so adapters on this list empty too, then stores the empty list.
	 */
	public void clearHistory_fun() {
		historys_fun.clear();
		saveHistory(FunHistoryType, historys_fun);
	}

	public void clearHistory_qinzi() {
		historys_qinzi.clear();
		saveHistory(QinziHistoryType, historys_qinzi);
	}
	
	public void clearHistory_goods() {
		historys_goods.clear();
		saveHistory(GoodsHistoryType, historys_goods);
	}
	
	public void clearHistory_look() {
		historys_look.clear();
		saveHistory(LookHistoryType, historys_look);
	}
	
}
