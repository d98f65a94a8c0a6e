package com.vellavo.tw.base;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.vellavo.tw.R;

/**
 * Base of the fragments that show a Baidu map (R.id.bmapView in rootView): it routes the map's
 * marker and map clicks to the subclass's listener methods, shows the user's own location and
 * passes the fragment's resume/pause/destroy on to the MapView.
 */
public abstract class MapFragmentBase extends FragmentBase implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {

  protected MapView mMapView;
  protected BaiduMap mBaiduMap;
  /** Whether setMyLocation centres the map on the fix; a map that shows a place of its own clears it. */
  protected boolean centreOnMyLocation = true;

  /**
   * Call after rootView is inflated.
   */
  protected void initMapView() {
    mMapView = (MapView) rootView.findViewById(R.id.bmapView);
    mBaiduMap = mMapView.getMap();
    mBaiduMap.setOnMarkerClickListener(this);
    mBaiduMap.setOnMapClickListener(this);
  }

  /**
   * Shows the fix as the user's location and, with centreOnMyLocation, centres the map on it at
   * the zoom the map has.
   */
  protected void setMyLocation(BDLocation location) {
    mBaiduMap.setMyLocationEnabled(true);
    MyLocationData data = new MyLocationData.Builder()
        .latitude(location.getLatitude())
        .longitude(location.getLongitude())
        .build();
    mBaiduMap.setMyLocationData(data);
    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
    if (centreOnMyLocation)
      mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
  }

  @Override
  public void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override
  public void onPause() {
    mMapView.onPause();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    mMapView.onDestroy();
    super.onDestroyView();
  }
}
