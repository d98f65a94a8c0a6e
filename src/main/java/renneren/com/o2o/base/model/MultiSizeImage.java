/*
 * Holds up to four URL strings for the same image and gives each one a getter that falls back to
 * the other fields when its own is null or empty. Each getter checks the fields in a fixed order
 * and returns null only when all four are empty, which is exactly when empty() answers true.
 */
package renneren.com.o2o.base.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class MultiSizeImage implements Serializable {
    private static final long serialVersionUID = 1L;
    public String m;
    public String l;
    public String s;
    public String o;

    public boolean empty() {
        if (m != null && m.length() > 0)
            return false;
        if (l != null && l.length() > 0)
            return false;
        if (s != null && s.length() > 0)
            return false;
        if (o != null && o.length() > 0)
            return false;
        return true;
    }
    /**
     * Checks m, then l, then s, then o; for example, with only s set, m() returns s.
     */
    public String m() {
        if (m != null && m.length() > 0)
            return m;
        if (l != null && l.length() > 0)
            return l;
        if (s != null && s.length() > 0)
            return s;
        if (o != null && o.length() > 0)
            return o;
        return null;
    }
    public String s() {
        if (s != null && s.length() > 0)
            return s;
        if (m != null && m.length() > 0)
            return m;
        if (l != null && l.length() > 0)
            return l;
        if (o != null && o.length() > 0)
            return o;
        return null;
    }
    public String l() {
        if (l != null && l.length() > 0)
            return l;
        if (m != null && m.length() > 0)
            return m;
        if (s != null && s.length() > 0)
            return s;
        if (o != null && o.length() > 0)
            return o;
        return null;
    }
    /**
     * Checks from o back toward s, so with o empty and both l and m set, the result is l.
     */
    public String o() {
        if (o != null && o.length() > 0)
            return o;
        if (l != null && l.length() > 0)
            return l;
        if (m != null && m.length() > 0)
            return m;
        if (s != null && s.length() > 0)
            return s;
        return null;
    }
    /**
     * Gson fills the fields from keys of the same name, and fields whose keys are absent stay
     * null.
     */
    public static MultiSizeImage fromJo(JSONObject jbo) {
        return new Gson().fromJson(jbo.toString(), MultiSizeImage.class);

    }
}
