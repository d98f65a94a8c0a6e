/*
 * Holds the signed-in account: credentials, third-party token data, the user profile and counters.
 * The whole object is stored as one Gson JSON string under key "Account" in the private "default"
 * SharedPreferences. save writes that string, loadInstance reads it back, and resetAll blanks it
 * so a later load yields null. logout and relogin_auto go through the application's Rpc and
 * announce account changes on the EventBus default bus.
 */
package com.vellavo.tw.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.util.SharedPreferencesUtil;
import com.vellavo.tw.util.TwUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;

import renneren.com.o2o.base.Rpc;

import org.json.JSONObject;

public class Account implements Serializable {
    private static final long serialVersionUID = -8124907738747239310L;
    public String uid;
    public String uid_type;
    public String password;
    public String token;
    public String tp_token;
    public long tp_expiredtime;

    public User user;
    public int unReadMessage;
    public int coin_count;

    public Account() {
    }

    public static Account fromJo(JSONObject jo) {
        return new Gson().fromJson(jo.toString(), Account.class);
    }

    /**
     * Returns the first kid in the user's list, or null when there is no user, no list or an empty
     * list.
     */
    public Kid getAccountKid() {
        if (user != null && user.kids != null && user.kids.size() > 0)
            return user.kids.get(0);
        else return null;
    }

    /**
     * commit writes synchronously, so the stored JSON is in place when this returns.
     */
    public void save(Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(this);

        SharedPreferences mSP = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        mSP.edit().putString("Account", json).commit();
    }

    /**
     * The empty string is what loadInstance treats as "no account".
     */
    public static void resetAll(Context context) {
        SharedPreferences mSP = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        mSP.edit().putString("Account", "").commit();
    }

    /**
     * mClass tells Gson which type to build. A parse error is logged and produces null, the same
     * as an empty store.
     */
    public static Account loadInstance(Context context, Type mClass) {
        SharedPreferences mSP = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        String json = mSP.getString("Account", "");
        try {
            if (json.length() > 0)
                return new Gson().fromJson(json, mClass);
        } catch (Exception e) {
            TwUtil.log_e("account", e.getMessage());
        }
        return null;
    }


    /**
     * Local state is cleared before the server call, so the device is signed out even if the
     * request fails. On success rpc.logout runs. On failure the cookies are cleared and a
     * FilterChangedEvent is posted. Both paths then post AccountChangedEvent.
     */
    public static void logout(final Context context) {
        final MyApplication app = (MyApplication) context.getApplicationContext();
        SharedPreferencesUtil.setLastPassword("");
        SharedPreferencesUtil.setString("city_id", "0");//重置当前城市
        app.setAccount(null);
        app.saveAccount();
        final Rpc rpc = app.rpc;
        MyProtocol.startLogout(context, rpc, null, new MyProtocol.LogoutRpcResultListener() {
            public void onRpcResult(Rpc.RpcResult result) {
                if (result.isSucceed()) {
                    rpc.logout();
                } else {
                    rpc.clearCookies();
                    EventBus.getDefault().post(new Event.FilterChangedEvent());
                }
                EventBus.getDefault().post(new Event.AccountChangedEvent());
            }
        });
    }

    /**
     * Replaces user with the profile from the mine-home request, saves it and posts
     * AccountChangedEvent. A failed request changes nothing.
     */
    public void relogin_auto(Context context) {
        final MyApplication app = (MyApplication) context.getApplicationContext();
        MyProtocol.startGetMineHome(app, app.rpc, null, new MyProtocol.GetMineHomeRpcResultListener() {
            public void onRpcResult(Rpc.RpcResult result, MineHomeBean bean, User user) {
                if (result.isSucceed()) {
                    Account.this.user = user;
                    app.saveAccount();
                    EventBus.getDefault().post(new Event.AccountChangedEvent());
                }
            }
        });
    }
}
