/*
 * Checks that Config's endpoint comes from the manifest meta-data, and that it changes when
 * rpc_env and the matching rpc_host key are rewritten and Config.load runs again.
 */
package com.vellavo.tw.base;

import android.content.pm.PackageInfo;

import com.vellavo.tw.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server address and keys come from the manifest's meta-data, each rpc_env picking its host.
 */
public class ConfigTest extends AppTestCase {

  @Test
  public void hostFollowsRpcEnv() throws Exception {
    assertEquals("test", Config._RPC_ENV);
    assertEquals("http://127.0.0.1:" + standinPort() + "/api.php", Config.RPC_API());
    assertEquals("c0004", Config.UMENG_CHANNEL);

    // The internal mutable package info lets the test edit meta-data in place. Config sees the
    // change only after load reads it again.
    PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
    info.applicationInfo.metaData.putString("rpc_env", "dev");
    info.applicationInfo.metaData.putString("rpc_host_dev", "http://127.0.0.1:1/api.php");
    Config.load(app());
    assertEquals("http://127.0.0.1:1/api.php", Config.RPC_API());
  }
}
