/*
 * Lets the user pick a place on a map and hands it back to the caller as an activity result. The
 * activity only hosts one fragment. The fragment sets up the map and starts a one-shot location
 * fix to show the user's position. When OK is pressed, it reads the coordinates under the center
 * of the map view and reverse-geocodes them. Depending on how many nearby POIs come back, done
 * returns the bare address, the address plus the single POI name, or the address plus a POI the
 * user chooses from a dialog.
 */
package com.vellavo.tw.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.vellavo.tw.R;
import com.vellavo.tw.base.ActivityBase;
import com.vellavo.tw.base.MapFragmentBase;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import renneren.com.o2o.baidu.BaiduLoc;

public class MapPickerActivity extends ActivityBase {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        // The fragment is added only on first creation, because after recreation the system
        // restores the fragment it already had and adding another would stack a second one.
        if (savedInstanceState == null) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            setSingleFragment(fragment);
        }
    }



    public static class PlaceholderFragment extends MapFragmentBase {

        /**
         * Works as a one-shot locator: the listener stops it on the first fix, and onDestroyView
         * stops it again and drops it.
         */
        BaiduLoc loc = new BaiduLoc();
        /**
         * Holds the geocoder from the latest OK press, so a repeat press or onDestroyView can
         * destroy it.
         */
        GeoCoder mSearch;

        @ViewInject(id = R.id.navbarLeftImageView, click = "onBackClicked")
        ImageView navbarLeftImageView;

        @ViewInject(id = R.id.rightButton, click = "onOkClicked")
        TextView rightButton;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            rootView = inflater.inflate(R.layout.fragment_map_picker, container, false);
            // Runs after rootView is inflated, because it binds the annotated fields and their
            // click handlers (onBackClicked, onOkClicked) by looking up ids inside that view.
            FinalActivity.initInjectedView(this, rootView);

            initMapView();

            loc.start(this.getActivity(), new BaiduLoc.BaiduLocListener() {

                @Override
                public void onBaiduLocation(BDLocation bdLocation) {
                    // Stopping before applying the fix turns this into a single position update
                    // rather than continuous tracking.
                    loc.stop();
                    setMyLocation(bdLocation);
                }
            });
            return rootView;
        }

        @Override
        public void onDestroyView() {
            CloudManager.getInstance().destroy();
            if (loc != null) {
                loc.stop();
                loc = null;
            }
            if (mSearch != null) {
                mSearch.destroy();
                mSearch = null;
            }
            super.onDestroyView();
        }

        /**
         * Marker, POI and plain map taps do nothing here; the pick comes only from the map center
         * when OK is pressed.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            return false;
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }


        @Override
        public void onMapClick(LatLng latLng) {

        }



        @Override
        public void onBackClicked(View v) {
            Intent intent = new Intent();
            // Result code 0 equals Activity.RESULT_CANCELED, so the caller sees a cancel with no
            // coordinates.
            getActivity().setResult(0, intent);
            getActivity().finish();
        }


        /**
         * Shared with the asynchronous listener and the dialog's click handler: set when a reverse
         * geocode succeeds and read again when the user taps a list entry.
         */
        ReverseGeoCodeResult result;
        LatLng latlng;

        public void onOkClicked(View v) {


            // the picked location is the point at the center of the map view
            Point p = new Point();


            // Example: a 1080 by 1920 pixel map view gives the screen point (540, 960), which the
            // projection turns into the latitude and longitude at the center of the map.
            p.x = mMapView.getWidth() / 2;
            p.y = mMapView.getHeight() / 2;
            latlng = mBaiduMap.getProjection().fromScreenLocation(p);

            // If no coordinate comes back, the press does nothing and the activity stays open.
            if (latlng != null) {
                // The previous coder is destroyed before a new one is created, so repeated presses
                // leave at most one coder held here.
                if (mSearch != null) {
                    mSearch.destroy();
                }
                mSearch = GeoCoder.newInstance();
                OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        // Only reverse geocoding is requested, so this callback just clears the
                        // waiting indicator.
                        hideWaiting();
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                        hideWaiting();

                        // A null result or any error code shows a failure toast and leaves the
                        // picker open, so the user can move the map and press OK again.
                        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                            showToast("获取地址信息失败");
                            return;
                        }

                        result = reverseGeoCodeResult;
                        // Example: no POIs returns only the address; one POI named X returns
                        // "address X"; three POIs open a three-row dialog instead.
                        if (result.getPoiList().size() == 0){
                            done(latlng.latitude,latlng.longitude,result.getAddress());
                        }else if (result.getPoiList().size() == 1){
                            done(latlng.latitude, latlng.longitude, result.getAddress() + " " +result.getPoiList().get(0).name);
                        }else {
                            ArrayList<String> poiList = new ArrayList<>();

                            for (PoiInfo poi : result.getPoiList()) {
                                poiList.add(poi.name);
                            }

                            // The dialog's setItems takes an array, so the names are copied into
                            // one sized to the list.
                            String[] items = new String[poiList.size()];
                            poiList.toArray(items);

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // i is the tapped row, and it matches the POI index because
                                    // the names were added in getPoiList order. Dismissing the
                                    // dialog without a tap returns nothing and keeps the picker
                                    // open.
                                    done(latlng.latitude,latlng.longitude,result.getAddress() + " " +result.getPoiList().get(i).name);
                                }
                            });

                            alert.create().show();
                        }

                    }
                };
                mSearch.setOnGetGeoCodeResultListener(listener);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
            }

        }

        /**
         * Every successful path ends here. It puts lat and lng as doubles and the address string
         * under "lat", "lng" and "address", sets RESULT_OK and finishes the host activity.
         */
        void done(double lat, double lng, String addr){
            Intent intent = new Intent();
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            intent.putExtra("address", addr);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }



}
