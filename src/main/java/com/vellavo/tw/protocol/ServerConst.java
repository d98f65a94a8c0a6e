/*
 * Holds server-supplied constants, an RPC host list and a city list, in an eagerly created shared
 * instance. load(Context) reads const.txt from the app's private directory and hands the parsed
 * JSON to load(JSONObject), which replaces both lists and the timestamp. save applies a fresh RPC
 * result the same way, then writes its body back to that file.
 */
package com.vellavo.tw.protocol;

import android.content.Context;

import com.vellavo.tw.base.Config;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.City;

import java.util.ArrayList;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.FileUtil;
import renneren.com.o2o.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取一些常用的数据
 */
public class ServerConst {

    private static ServerConst instance = new ServerConst();

    public static ServerConst getInstance() {
        return instance;
    }

    ArrayList<String> rpc_hosts = new ArrayList<>();

    ArrayList<City> cities = new ArrayList<>();

    public ArrayList<City> getCities() {
        return cities;
    }

    public String getCityname(int cityid){
        if((cities == null) || (cities.size() == 0)){
            return null;
        }
        for(int i =0; i < cities.size(); i++){
            if(cities.get(i).id == cityid){
                return cities.get(i).name;
            }
        }
        return null;
    }

    /**
     * Matches by prefix in list order, so the first city whose name starts the argument wins, e.g.
     * a city named "X" matches "X City"; returns 0 when nothing matches.
     */
    public int getCityByName(String name){
        if((cities == null) || (cities.size() == 0)){
            return 0;
        }
        if(name == null){
            return 0;
        }
        for(int i =0; i < cities.size(); i++){
            if(name.startsWith(cities.get(i).name)){
                return cities.get(i).id;
            }
        }
        return 0;
    }

    long serverTimestamp = 0;

    public ServerConst() {

    }

    /**
     * 从本地文件加载数据
     */
    public void load(Context ctx) {
        String file = MyApplication.app(ctx).privateRootDir + "/const.txt";
        String content = FileUtil.readTextFile(file);
        if (StringUtil.isEmpty(content)) {
            content = "";
        }
        if (!StringUtil.isEmpty(content)) {
            try {
                JSONObject jo = new JSONObject(content);
                load(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 数据是否过期
     */
    public boolean isExpired() {
        // 24 * 3600 * 1000 = 86,400,000 ms, one day; abs also counts a timestamp ahead of the
        // clock as expired, and the initial 0 stays expired until a load.
        return Math.abs(System.currentTimeMillis() - serverTimestamp) > 24 * 3600 * 1000;
    }

    void load(JSONObject jo) {
        serverTimestamp = jo.optLong("t");

        rpc_hosts.clear();
        rpc_hosts.addAll(MyProtocol.rows2strings(jo.optJSONArray("rpc_hosts")));
        // Replaces the entries of Config._RPC_HOSTS with the new host list rather than appending
        // to them.
        Config._RPC_HOSTS.clear();
        Config._RPC_HOSTS.addAll(rpc_hosts);
        cities.clear();
        JSONArray jcities = jo.optJSONArray("cities");
        for (int i=0; jcities != null && i<jcities.length(); i++) {
            City c = City.fromJo( jcities.optJSONObject(i));
            cities.add(c);
        }
    }

    /**
     * 保存服务器端返回的数据
     */
    public void save(Context ctx, Rpc.RpcResult rr) {
        final MyApplication app = MyApplication.app(ctx);
        // Updates memory first, then writes the same body to the file that load(Context) reads.
        load(rr.body);

        final String text = rr.body.toString();
        FileUtil.writeTextFile(app.privateRootDir + "/const.txt", text);
    }

}
