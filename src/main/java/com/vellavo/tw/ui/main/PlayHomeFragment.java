/*
 * Builds the play home screen: a header held by PlayHomeHeaderHolder with city picking, a coin
 * count and animation, above a pull-to-refresh, paged list of Zhuanti topics. Each startGet sends
 * two requests. One fetches the topic list, whose rows are converted and swapped in or appended.
 * The other fetches the play-home data, and its success chains into a coin-count request that
 * finally pushes the user and bean into the header. Location arrives as a LocationChangedEvent
 * after MyApplication.startLoc; on first open it may set the user's city through an RPC that ends
 * by posting CityChangedEvent, which this fragment also handles by refreshing.
 */
package com.vellavo.tw.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.vellavo.tw.R;
import com.vellavo.tw.base.Event;
import com.vellavo.tw.base.FragmentBase;
import com.vellavo.tw.base.MyApplication;
import com.vellavo.tw.model.PlayHomeBean;
import com.vellavo.tw.model.Worthlook;
import com.vellavo.tw.model.Zhuanti;
import com.vellavo.tw.protocol.MyProtocol;
import com.vellavo.tw.ui.zhuanti.ZhuantiCellHolder;
import com.vellavo.tw.ui.zhuanti.ZhuantiDetailActivity;
import com.vellavo.tw.umeng.UMengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import myutil.com.baoyz.widget.PullRefreshLayout;
import myutil.util.view.RefreshLayoutT;
import myutil.util.view.RefreshLayout_ListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;
import renneren.com.o2o.base.Rpc;

public class PlayHomeFragment extends FragmentBase implements PullRefreshLayout.OnRefreshListener, RefreshLayoutT.OnLoadListener {


    public boolean bWantgo;

    @ViewInject(id = R.id.listView)
    ListView listView;


    ArrayList<Zhuanti> zhuantis=new ArrayList<Zhuanti>();
    BaseAdapter adapter;
    /**
     * Latest play-home response; it is null until the first successful startGetPlayHome, and
     * setCoinCount writes into it.
     */
    PlayHomeBean mBean;

    @ViewInject(id = R.id.swipe_container)
    private RefreshLayout_ListView swipe_container;

    Rpc.Pager pager;

    BDLocation location;

    /**
     * Created together with the fragment instance, before it is attached to an activity, so init
     * fills in its fragment manager later.
     */
    PlayHomeHeaderHolder headerHolder=new PlayHomeHeaderHolder(PlayHomeFragment.this);
    BaiduLoc loc=new BaiduLoc();
    Handler handler=new Handler();


    public PlayHomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRootView(R.layout.playhome_fragment);
        FinalActivity.initInjectedView(this,rootView);
        swipe_container.setListView(listView);
        init();
        // Location is started through the application, and results come back as
        // LocationChangedEvent rather than through the loc field.
        MyApplication.startLoc(getActivity(),rpc);
        return rootView;
    }
    private void onLocationChanged(BDLocation alocation){
        // Acts only on the app's first open. A signed-in user whose city_id is 0 gets the city
        // matching the fix's city name. With no account or user, the same lookup runs after 100
        // ms. A user who already has a city is left unchanged.
        if (MyApplication.isFirstOpen()) {
            if(app().getAccount()!=null&&app().getAccount().user!=null&&app().getAccount().user.city_id==0){
                setCityId(MyApplication.context().serverConst.getCityByName(alocation.getCity()));
            }else if(app().getAccount()==null||app().getAccount().user==null){
                // The city name is copied into a final local so the delayed Runnable can read it.
                final String cityname = alocation.getCity();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCityId(MyApplication.context().serverConst.getCityByName(cityname));
                    }
                }, 100);
            }
        }
    }
    @Override
    public void onDestroy() {
        if(loc!=null){
            loc.stop();
            loc=null;
        }
        super.onDestroy();
    }
    void init(){
        adapter=new BaseAdapter(){

            @Override
            public int getCount() {
                return zhuantis.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if(view==null){
                    view=View.inflate(getActivity(), R.layout.zhuanti_cell,null);
                    ZhuantiCellHolder holder=new ZhuantiCellHolder(view);
                    view.setTag(holder);

                }
                ZhuantiCellHolder holder=(ZhuantiCellHolder)view.getTag();
                Zhuanti u=zhuantis.get(position);
                holder.setZhuanti(u);
                return view;
            }

        };
        swipe_container.setOnRefreshListener(this);
        swipe_container.setOnLoadListener(this);
        headerHolder.fm=getActivity().getSupportFragmentManager();
        headerHolder.load(getActivity());
        headerHolder.setCityClickListener(new PlayHomeHeaderHolder.OnCityClickListener() {

            @Override
            public void onCityClickListener(int cityId) {
                setCityId(cityId);
            }
        });
        // Removing first means the header root is attached to this ListView only once, even if
        // init runs again on the same list.
        listView.removeHeaderView(headerHolder.getRootView());
        listView.addHeaderView(headerHolder.getRootView(),null,false);
        listView.setAdapter(adapter);
        swipe_container.addFooter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The logged position is the raw list position, header included, so the first
                // topic is logged as 1.
                UMengUtil.onEvent(getActivity(), "home_zhuanti", "position",position+"");
                // list positions include the header view
                Zhuanti zhuanti=zhuantis.get(position-listView.getHeaderViewsCount());
                ZhuantiDetailActivity.show(getActivity(), zhuanti);

            }
        });

        headerHolder.setCoinAnim();
        startGet(Rpc.RequestMode.Refresh);
    }

    /**
     * The city changes on the server first; the local account is updated and CityChangedEvent
     * posted only after that call succeeds.
     */
    private void setCityId(final int cityId) {
        MyProtocol.startSetCityId(getActivity(), rpc, cityId, null,new MyProtocol.DefaultResultListener(){
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
                if(rr.isSucceed()){
                    setCity(cityId);
                }else{
                    showError(rr);
                }
            }
        });
    }

    private void setCity(int cityId) {
        if(app().isRegistered()){
            // Guests have nothing saved locally, but the event is still posted so listeners
            // refresh.
            app().getAccount().user.city_id=cityId;
            app().saveAccount();
        }
        EventBus.getDefault().post(new Event.CityChangedEvent());
    }

    void startGet(Rpc.RequestMode refreshmode){
        final int pi=computeRequestPageIndex(refreshmode,pager);
        long kid_id=0;
        if(app().isRegistered()){
            kid_id=accountuser().getAnyKidId();
        }
        // startGet and startGetPlayHome each show the waiting indicator, and each of their
        // callbacks hides it once.
        showWaiting();
        MyProtocol.startGetZhuantiList(getActivity(), rpc, pi, null,new MyProtocol.GetZhuantiListRpcResultListener(){

            @Override
            public void onRpcResult(Rpc.RpcResult rr,ArrayList<Worthlook> arr,Rpc.Pager apager) {
                swipe_container.stopRefreshingLoading();
                if(rr.isSucceed()){
                    // Old topics are cleared only after a successful refresh, so a failed refresh
                    // keeps the current list.
                    if(refreshmode==Rpc.RequestMode.Refresh){
                        zhuantis.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // Loading stops only when an empty page follows existing rows. A load-more
                    // returning no rows while 20 are shown calls completeLoadAll, but an empty
                    // refresh finds zhuantis just cleared, falls through, stores the pager and
                    // leaves the list empty.
                    if((arr==null||arr.size()==0)&&zhuantis.size()!=0){
                        swipe_container.completeLoadAll();
                        hideWaiting();
                        return;
                    }
                    pager=apager;
                    // The list call hands back Worthlook rows, which carry the same fields as Zhuanti.
                    if (arr != null)
                    for (Worthlook w : arr) {
                        Zhuanti z = new Zhuanti();
                        z.id = w.id;
                        z.title = w.title;
                        z.desc = w.desc;
                        z.img = w.img;
                        z.url = w.url;
                        zhuantis.add(z);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    showError(rr);
                }
                hideWaiting();
            }

        });
        // The kid id is not sent with the topic list; it goes to the play-home request, which runs
        // on both refresh and load-more.
        long kid_id1=kid_id;
        startGetPlayHome(kid_id1);
    }

    void startGetPlayHome(long id){
        final long kid_id=id;
        showWaiting();
        MyProtocol.startGetPlayHome(getActivity(), rpc,kid_id, null,new MyProtocol.GetPlayHomeRpcResultListener(){
            @Override
            public void onRpcResult(Rpc.RpcResult rr,PlayHomeBean bean) {
                hideWaiting();
                if(rr.isSucceed()){
                    mBean=bean;

                    // When the server has no city for the user, the city is taken from the last
                    // location fix, if one has arrived.
                    if(bean.city_id==0&&location!=null){
                        bean.city_id=MyApplication.context().serverConst.getCityByName(location.getCity());
                    }
                    // setCoinCount is reached only after mBean is assigned, which matters because
                    // its callback writes mBean.coin_count.
                    setCoinCount();
                }else{
                    showError(rr);
                }
            }
        });

    }
    public void setCoinCount() {
        MyProtocol.startGetCoinCountPlayHome(getActivity(), rpc, null,new MyProtocol.GetCoinCountRpcResultListener(){

            @Override
            public void onRpcResult(Rpc.RpcResult rr,int count) {
                if(rr.isSucceed()){
                    // The count is written to both the bean and the account so the header and the
                    // stored account show the same value.
                    mBean.coin_count=count;
                    if(account()!=null){
                        account().coin_count=count;
                    }
                    headerHolder.setData(accountuser(),mBean);
                }else{
                    showError(rr);
                }
            }

        });


    }

    @Override
    public void onRefresh() {
        startGet(Rpc.RequestMode.Refresh);
    }
    @Override
    public void onLoad() {
        startGet(Rpc.RequestMode.LoadMore);
    }

    public void onEventMainThread(Event.CityChangedEvent ev) {
        refresh();
    }
    public void onEventMainThread(Event.AccountChangedEvent ev) {
        refresh();
    }
    public void onEventMainThread(Event.AccountSettingChangedEvent ev) {
        refresh();
    }
    public void onEventMainThread(Event.UserPorChangedEvent ev) {
        // Redraws the header with the changed user and whatever bean is loaded, which is null
        // before the first play-home response.
        if(headerHolder!=null){
            headerHolder.setData(ev.mUser,mBean);
        }
    }
    public void onEventMainThread(Event.LocationChangedEvent ev) {
        // The fix is kept for startGetPlayHome's city fallback before the first-open city logic
        // runs.
        location=ev.location;
        onLocationChanged(ev.location);
    }
    public void onEventMainThread(Event.CoinChangedEvent ev) {
        // Requires mBean because setCoinCount's callback writes into it.
        if(account()!=null&&accountuser()!=null&&mBean!=null)
        {
            setCoinCount();
        }
    }
    @Override
    public void onDestroyView() {
        if(loc!=null){
            loc.stop();
            loc=null;
        }
        // The header's timer is cancelled along with the view so it does not keep running after
        // the view is gone.
        headerHolder.cancelTimer();
        super.onDestroyView();
    }
    public void refresh(){
        // Clears the topics and the bean's comments at once so the screen empties before new data
        // arrives; startGet clears the topics again on success.
        zhuantis.clear();
        if(mBean!=null){
            mBean.playhome_comments.clear();
        }
        adapter.notifyDataSetChanged();

        startGet(Rpc.RequestMode.Refresh);
    }
    public void startCoinAnim(){
        headerHolder.startCoinAnim();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    public void stopAnim(){
        if(headerHolder!=null&&headerHolder.animation!=null){
            headerHolder.animation.cancel();
        }
    }
    @Override
    public void onPause() {
        // The coin animation and any header popup are stopped whenever the fragment leaves the
        // foreground.
        headerHolder.stopCoinAnim();
        headerHolder.removePop();
        super.onPause();
    }

}
