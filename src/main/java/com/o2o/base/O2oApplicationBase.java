/*
 * Application base that lays out the working directories at startup, creates the shared Rpc and
 * NetworkReachability, and registers itself on the default EventBus. initDir finds the private and
 * external roots, then creates the pending, cache and tmp folders under the external one. It
 * empties tmp on each launch. app(Context) casts the application context, so it only works when
 * the running application extends this class.
 */
package com.o2o.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.RequestParams;
import com.o2o.util.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import util.BkFileUtil;

public abstract class O2oApplicationBase extends Application implements NetworkReachability.NetworkReachabilityObserver{

	public Rpc rpc;
	public NetworkReachability network;	
	public String privateRootDir;
	public String externalRootDir;
	public String tempRootDir;
	public String cacheRootDir;	
	public String pendingRootDir;
	
	public void prepare(RequestParams params) {
	}
	
	protected void initDir() {
		File f = this.getFilesDir();
		// privateRootDir must be set first, because getExternalRootDir falls back to it when
		// storage is not mounted.
		privateRootDir = f.getAbsolutePath();		
		externalRootDir = getExternalRootDir();
		tempRootDir = externalRootDir + "/tmp";
		pendingRootDir = externalRootDir + "/pending";
		cacheRootDir = externalRootDir + "/cache";
		// When storage is unmounted the two roots are equal, so chmod is skipped for app-private
		// folders.
		boolean onExternal = !externalRootDir.equals(privateRootDir);
		BkFileUtil.makeDir(externalRootDir + "/");
		if (onExternal) BkFileUtil.chmod("777", externalRootDir + "/");
		
		BkFileUtil.makeDir(pendingRootDir + "/");
		if (onExternal) BkFileUtil.chmod("777", pendingRootDir + "/");
		
		BkFileUtil.makeDir(cacheRootDir + "/");
		if (onExternal) BkFileUtil.chmod("777", cacheRootDir + "/");
		
		// tmp is deleted and then recreated on every initDir call, so nothing in it survives a
		// restart.
		BkFileUtil.deleteSubDir(tempRootDir);
		BkFileUtil.makeDir(tempRootDir + "/");
		if (onExternal) BkFileUtil.chmod("777", tempRootDir + "/");
	}
	
	private String getExternalRootDir() {
		String s;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			s = Environment.getExternalStorageDirectory() + "/qiba2";
			String path_new = Environment.getExternalStorageDirectory() + "/tw";
			// An existing qiba2 folder is kept; otherwise the tw path is used, and initDir creates
			// it afterwards.
			if (!FileUtil.fileIsExists(s)) {
				s = path_new;
			}
		} else {
			s = this.privateRootDir;
		}
		return s;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.initDir();		
		this.rpc = new Rpc(this);
		// Created but not started here, so the observer callback fires only after network.start is
		// called.
		this.network = new NetworkReachability(this.getApplicationContext(), this);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onTerminate() {
		EventBus.getDefault().unregister(this);
		super.onTerminate();
	}

	
	
	public static O2oApplicationBase app(Context c) {
		return (O2oApplicationBase)c.getApplicationContext();
	}
}
