package com.ixvevio.menpiao;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

//地图显示一个坐标；c_ishint 1 时点击地图移动标记，确定后写入 "LatLngText" 的 dw_lat、dw_lng、dw_areaname
public class mapshow extends MapActivity {
	MapView mMapView;
	MarkOverlay mMarkOverlay;
	LocationListener mLocationListener;
	TextView txt_mapshow_hint;
	private int c_ishint = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapshow);
		pubapplication.getInstance().addActivity(this);
		final pubapplication app = (pubapplication) getApplication();
		
		Bundle bundle = getIntent().getExtras();
		c_ishint = bundle.getInt("c_ishint");
		GeoPoint pt = new GeoPoint((int) (bundle.getDouble("c_lat") * 1E6), (int) (bundle.getDouble("c_lng") * 1E6));
		
		super.initMapActivity(app.pubBMapMan);
		mMapView = (MapView) findViewById(R.id.bmap_mapshow);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(15);
		Drawable marker = getResources().getDrawable(R.drawable.icon_map_1);
		mMarkOverlay = new MarkOverlay(marker, pt);
		mMapView.getOverlays().add(mMarkOverlay);
		
		txt_mapshow_hint = (TextView) findViewById(R.id.txt_mapshow_hint);
		Button btn_mapshow_ok = (Button) findViewById(R.id.btn_mapshow_ok);
		btn_mapshow_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savepoint();
			}
		});
		btn_mapshow_ok.setVisibility(c_ishint == 1 ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.btn_mapshow_return)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//定位当前位置
		if (bundle.getInt("c_isdw") == 1) {
			if (app.c_pub_cur_lat.length() > 0 && app.c_pub_cur_lng.length() > 0) {
				movepoint(new GeoPoint((int) (Double.parseDouble(app.c_pub_cur_lat) * 1E6),
						(int) (Double.parseDouble(app.c_pub_cur_lng) * 1E6)));
			}
			mLocationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					if (location != null) {
						movepoint(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
						app.pubBMapMan.getLocationManager().removeUpdates(this);
					}
				}
			};
			app.pubBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			app.pubBMapMan.start();
		} else {
			movepoint(pt);
		}
	}
	
	//标记与地图中心移到该点
	private void movepoint(GeoPoint pt) {
		mMarkOverlay.setpoint(pt);
		mMapView.getController().setCenter(pt);
		txt_mapshow_hint.setText(c_ishint == 1 ? "点击地图选择位置后按“确定”" : pt.getLatitudeE6() / 1E6 + "," + pt.getLongitudeE6() / 1E6);
	}
	
	private void savepoint() {
		pubapplication app = (pubapplication) getApplication();
		String tmp_lat = String.valueOf(mMarkOverlay.getItem(0).getPoint().getLatitudeE6() / 1E6);
		String tmp_lng = String.valueOf(mMarkOverlay.getItem(0).getPoint().getLongitudeE6() / 1E6);
		//"城市;地址" 取地址，查不到时为 "城市"
		String tmp_area = app.readlatlngtocity(tmp_lat, tmp_lng);
		tmp_area = tmp_area.length() == 0 ? "城市" : tmp_area.substring(tmp_area.indexOf(";") + 1);
		getSharedPreferences("LatLngText", MODE_PRIVATE).edit().putString("dw_lat", tmp_lat)
			.putString("dw_lng", tmp_lng).putString("dw_areaname", tmp_area).commit();
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if (mLocationListener != null) {
			((pubapplication) getApplication()).pubBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//单个标记，选择模式下点击地图移动
	class MarkOverlay extends ItemizedOverlay<OverlayItem> {
		private OverlayItem mItem;
		
		MarkOverlay(Drawable marker, GeoPoint pt) {
			super(boundCenterBottom(marker));
			mItem = new OverlayItem(pt, "", "");
			populate();
		}
		
		void setpoint(GeoPoint pt) {
			mItem = new OverlayItem(pt, "", "");
			populate();
			mMapView.invalidate();
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (c_ishint != 1) return false;
			setpoint(pt);
			return true;
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return mItem;
		}
		
		@Override
		public int size() {
			return 1;
		}
	}
}
