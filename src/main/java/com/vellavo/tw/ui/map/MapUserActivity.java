/*
 * Shows one shop's position on a map and can hand it to an external map app. The static show
 * starts the activity with the Shop under the extra "shop". The fragment reads it back in
 * onCreateView, clears the map, drops a red pin at the shop's coordinates and animates the camera
 * there, while a one-shot location fix also shows the user. Tapping the pin opens an info window
 * with the shop's name and address, and tapping that window or the map hides it. The right button
 * sends a geo: view intent for the shop.
 */
package com.vellavo.tw.ui.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.MapFragmentBase;
import com.vellavo.tw.model.Shop;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;

public class MapUserActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on first creation, so a restored activity keeps the fragment
        // the system already brings back.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            setSingleFragment(fragment);
        }
    }

    public static void show(Context context, Shop mShop){
        Intent intent = new Intent(context, MapUserActivity.class);
        // The fragment reads this back with getSerializableExtra and casts it, so the Shop passed
        // here must be Serializable.
        intent.putExtra("shop",mShop);
        context.startActivity(intent);
    }


    public static class PlaceholderFragment extends MapFragmentBase  implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {


        @ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
        ImageView navbarLeftView;

        @ViewInject(id = R.id.rightButton, click = "onGotoLocationMap")
        TextView rightButton;

        BaiduLoc loc = new BaiduLoc();
        Shop mShop;

        public PlaceholderFragment() {
            centreOnMyLocation = false; // the map stays on the shop's pin
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            // Must be read before addUserMarker at the end of this method, which uses the shop's
            // coordinates.
            mShop = (Shop) getActivity().getIntent().getSerializableExtra("shop");
            FinalActivity.initInjectedView(this, rootView);

            initMapView();

            loc.start(this.getActivity(), new BaiduLoc.BaiduLocListener() {

                @Override
                public void onBaiduLocation(BDLocation bdLocation) {
                    // Stopping on the first fix makes this a single position update.
                    loc.stop();
                    setMyLocation(bdLocation);
                }
            });

            addUserMarker();
            return rootView;
        }

        @Override
        public void onDestroyView() {
            CloudManager.getInstance().destroy();
            if (loc != null) {
                loc.stop();
                loc = null;
            }
            super.onDestroyView();
        }

        void addUserMarker(){
            // Clearing first removes any earlier overlays, so only this pin remains.
            mBaiduMap.clear();
            addMMarker(0);
        }

        private void addMMarker(int i) {

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.pin_red);
            // Each step of i shifts the pin by 0.1 degrees in both axes; addUserMarker passes 0,
            // so the pin sits exactly on the shop's latitude and longitude.
            LatLng ll = new LatLng(mShop.lat + 0.1 * i, mShop.lng + 0.1 * i);
            MarkerOptions options = new MarkerOptions().icon(bitmap).position(ll);
            mBaiduMap.addOverlay(options);
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ll);
            // Animates the camera to the pin, so the map opens centred on the shop.
            mBaiduMap.animateMapStatus(status);
        }

        private InfoWindow mInfoWindow;
        public boolean onMarkerClick(Marker marker){
            LatLng ll = marker.getPosition();
            View view = getActivity().getLayoutInflater().inflate(R.layout.cell_map_marker,null);
            ((TextView) view.findViewById(R.id.info_tv)).setText(mShop.name+"\n"+mShop.address);

            // A negative y offset places the window above the marker point; here it is 80 pixels
            // above the pin.
            mInfoWindow = new InfoWindow(view,ll,-80);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the window closes it, just as a tap on the map does in onMapClick.
                    mBaiduMap.hideInfoWindow();
                }
            });

            mBaiduMap.showInfoWindow(mInfoWindow);
            return false;
        }

        public void onMapClick(LatLng latLng){
            mBaiduMap.hideInfoWindow();
        }

        public boolean onMapPoiClick(MapPoi mapPoi){
            return false;
        }

        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

        public void onGotoLocationMap(View v) {

            // Example: lat 31.2, lng 121.5 and name Cafe give "geo:0,0?q=31.2,121.5(Cafe)"; the
            // query part carries the point and its label for the receiving map app.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuffer("geo:0,0?q=").append(String.valueOf(mShop.lat) + "," + String.valueOf(mShop.lng)).append("(").append(mShop.name).append(")").toString()));
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException ex)
            {
                // Raised when no installed app handles the geo: intent; the user gets a short
                // toast instead of a crash.
                Toast.makeText(getActivity(), "未在本机发现安装地图软件", Toast.LENGTH_SHORT).show();
            }
            catch (Throwable t)
            {
                // Any other failure is only printed to the log, and the screen stays as it is.
                t.printStackTrace();
            }
        }

        public void onRightClicked(View v) {
        }

    }



}
