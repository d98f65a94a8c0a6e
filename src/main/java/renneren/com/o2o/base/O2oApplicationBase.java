/*
 * Base Application that, when the process starts, sets up storage directories, a shared Rpc and a
 * NetworkReachability, and registers itself on the default EventBus. initDir picks a root on
 * external storage when it is mounted, or else the app's private files directory. It then creates
 * pending, cache and tmp under that root, emptying tmp first. Subclasses supply the
 * NetworkReachabilityObserver callback; network is created here but not started.
 */
package renneren.com.o2o.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import myutil.util.BkFileUtil;

import renneren.com.o2o.util.FileUtil;

public abstract class O2oApplicationBase extends Application implements NetworkReachability.NetworkReachabilityObserver {

    public String tempRootDir;
    public String pendingRootDir;
    public String cacheRootDir;
    public String privateRootDir;
    public String externalRootDir;

    protected void initDir() {
        // Must be set before getExternalRootDir runs, because that method falls back to this
        // value.
        privateRootDir = this.getFilesDir().getAbsolutePath();

        externalRootDir = getExternalRootDir();
        // The private directory gets owner-only permissions, while a root on shared external
        // storage is opened to all.
        String dirMode = externalRootDir.equals(privateRootDir) ? "700" : "777";
        tempRootDir = externalRootDir + "/tmp";   // 临时目录，启动时清空

        // 真正存放数据的地方
        pendingRootDir = externalRootDir + "/pending";
        cacheRootDir = externalRootDir + "/cache";

        BkFileUtil.makeDir(externalRootDir + "/");
        BkFileUtil.chmod(dirMode,externalRootDir + "/");

        BkFileUtil.makeDir(pendingRootDir + "/");
        BkFileUtil.chmod(dirMode,pendingRootDir + "/");

        BkFileUtil.makeDir(cacheRootDir + "/");
        BkFileUtil.chmod(dirMode,cacheRootDir + "/");

        // tmp is deleted before it is recreated, so nothing left there from an earlier run
        // survives.
        BkFileUtil.deleteSubDir(tempRootDir);
        BkFileUtil.makeDir(tempRootDir + "/");
        BkFileUtil.chmod(dirMode,tempRootDir + "/");
    }

    private String getExternalRootDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String externalRootDir1 = Environment.getExternalStorageDirectory() + "/qiba2";
            String twDir = Environment.getExternalStorageDirectory() + "/tw";
            // An existing qiba2 directory wins; otherwise tw is returned even if it does not exist
            // yet, and initDir creates it.
            if (FileUtil.fileIsExists(externalRootDir1)) {
                return externalRootDir1;
            } else {
                return twDir;
            }
        }
        return privateRootDir;
    }

    public NetworkReachability network;

    public Rpc rpc;
    @Override
    public void onCreate() {
        super.onCreate();


        initDir();

        // The Rpc is created after the directories exist, with the application itself as its
        // context.
        rpc = new Rpc(this);


        network = new NetworkReachability(getApplicationContext(), this);
        // Paired with the unregister in onTerminate.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    /**
     * Empty hook that subclasses can override to add parameters to a request.
     */
    public void prepare(RequestParams params) {

    }
    public static O2oApplicationBase app(Context context) {

        // The cast throws ClassCastException unless the app's Application class extends this base.
        return (O2oApplicationBase) context.getApplicationContext();
    }


}
