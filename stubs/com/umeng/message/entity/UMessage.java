package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage (not served): a pushed message's extra fields, the
 * key/value pairs its sender added.
 */
public class UMessage {
    public Map<String, String> extra = new HashMap<String, String>();
}
