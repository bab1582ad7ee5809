/*
 * Shows a trip's stops on a Baidu MapView and can animate a marker from stop to stop. onCreate
 * shows a loading layer and, 500 ms later, wires the controls, loads the marker bitmaps and builds
 * the stop overlay and two popup views. Tapping the start image opens the current stop's popup; 5
 * s later showmoveroute builds pixel-stepped points to the next stop and runs AnimTask, whose
 * onPostExecute schedules the next leg or, at the last stop, calls showmoveend to reset. The map
 * view, popups, current popup stop and nearby-search parameters are static fields, so static
 * showxconTap can reach them; onDestroy nulls the view and bitmap fields and cancels pending work.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class XCDetailListMap extends MapActivity {
	/**
	 * Static so that static showxconTap can move the popup and recenter the map without an
	 * activity instance; it is null after onDestroy.
	 */
	static MapView mXCMapView = null; // 百度地图View
	BMapManager mXCMapMan = null; // 百度地图引擎
	double c_cur_lat = 39.904214; // 天安门纬度
	double c_cur_lng = 116.407413; // 天安门经度
	private String c_cur_title = ""; // 行程标题
	// 地图层
	static View mXCPopView = null;
	/**
	 * Popup for a nearby place; its detail button builds a web page URL from the BDXCOverItemT
	 * static fields.
	 */
	static View mSCPopView = null;
	XCOverItemT mXCOverlay;

	/**
	 * bdmapinit sets this to 1 when the application's display metric is above 500; it is static,
	 * so the value carries over to later instances.
	 */
	static int c_pmset_flag = 0;
	/**
	 * Written by readXCMapdata: the category string ("1" or "3" from the popup buttons) and a
	 * query fragment holding the chosen coordinates.
	 */
	static String c_xc_map_lb = "";
	static String c_xc_map_cs = "";
	static boolean isRXStop = false;

	/**
	 * Index of the stop the animation has reached; showmoveroute advances it by one per leg and
	 * showmoveend resets it to 0.
	 */
	int c_cur_isxcwz = 0;

	/**
	 * Marker bitmaps taken from resource drawables in onInit; they are static, so they outlive the
	 * instance until onDestroy drops them.
	 */
	static Bitmap mBitXC, mBitXCJZPic, mBitXChotel, mBitXCjd, mBitXCjd2,
			mBitXCjd3, mBitXCjd4, mBitXCjd5;
	/**
	 * Overlay for the current leg's moving marker; each new leg replaces this reference, but
	 * earlier overlays stay in the map's overlay list.
	 */
	XCMoveOverItemT mCarOverlay;
	private AnimTask mAnimTask = null; // 线路动画，销毁时取消
	Handler mXCHandler = new Handler(); // 定时任务，销毁时移除

	static String c_cur_id = "";
	/**
	 * Passed as the i_bg query parameter of every detail page URL built here.
	 */
	String c_web_cur_mrbg = "0";
	/**
	 * Index into XCOverItemT.mXCGeoList of the stop whose popup showxconTap last opened; both
	 * nearby-search buttons read that stop's point.
	 */
	static int p_cur_xcgeolist_id = 0;
	Drawable p_movermarker;
	static String c_cur_acdate = "";

	static String c_domain = "http://m.tripsite.example/";

	ImageView img_xcdetaillistmap_ruxian;
	ProgressBar pBar_xcdetaillistmap_ruxian;

	private View loadshowFramelayout = null; // 加载等待界面

	/**
	 * The starting intent must carry extras with c_xc_d_id and c_xc_d_title; getExtras returns
	 * null when there are none, and the getString calls would then fail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this call comes before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xcdetaillistmap);
		pubapplication.getInstance().addActivity(this);

		// 获取传值
		Bundle bundle = this.getIntent().getExtras();
		c_cur_id = bundle.getString("c_xc_d_id");
		c_cur_title = bundle.getString("c_xc_d_title");
		c_cur_acdate = ((pubapplication) getApplication()).GetNowDate(1);

		// 初始化控件
		loadshowFramelayout = super.getLayoutInflater().inflate(
				R.layout.loadshow, null);
		RelativeLayout xcdetaillistmap_RLayout = (RelativeLayout) findViewById(R.id.xcdetaillistmap_RLayout);
		// The loading layer covers the whole root layout and stays hidden until
		// closeloadshowpar(true) shows it.
		xcdetaillistmap_RLayout.addView(loadshowFramelayout, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
		loadshowFramelayout.setVisibility(View.GONE);

		mXCMapMan = ((pubapplication) this.getApplication()).pubBMapMan;

		// The application's shared map manager is handed to MapActivity before the MapView is
		// looked up and configured.
		super.initMapActivity(mXCMapMan);

		// 初始化地图
		mXCMapView = (MapView) findViewById(R.id.bmap_xcdetaillistmap);
		mXCMapView.setBuiltInZoomControls(true);
		mXCMapView.getOverlays().clear();

		// Shows the loading layer at once; the delayed runnable hides it 1 s after setup finishes.
		closeloadshowpar(true, 1000);

		// 定时器执行
		mXCHandler.postDelayed(new Runnable() {
			// onInit runs first, so the buttons, progress bar and bitmaps exist before bdmapinit
			// builds the overlays and popups.
			public void run() {
				onInit();
				bdmapinit();
				closeloadshowpar(false, 1000);
			}
		}, 500);
	}

	/**
	 * Wires the back button and the start image, and loads the marker bitmaps and the moving
	 * marker drawable.
	 */
	private void onInit() {
		Button btn_xcdetaillistmap_return = (Button) findViewById(R.id.btn_xcdetaillistmap_return);
		btn_xcdetaillistmap_return.setOnClickListener(new OnClickListener() { // 返回
					public void onClick(View v) {
						finish();
					}
				});

		pBar_xcdetaillistmap_ruxian = (ProgressBar) findViewById(R.id.pBar_xcdetaillistmap_ruxian);
		pBar_xcdetaillistmap_ruxian.setVisibility(View.GONE);

		img_xcdetaillistmap_ruxian = (ImageView) findViewById(R.id.img_xcdetaillistmap_ruxian);
		img_xcdetaillistmap_ruxian.setOnClickListener(new OnClickListener() { // 启动线路
					public void onClick(View v) {
						img_xcdetaillistmap_ruxian.setVisibility(View.GONE);
						pBar_xcdetaillistmap_ruxian.setVisibility(View.VISIBLE);

						// Opens the popup only when the index points to an existing stop; animate
						// = 1 also recenters the map on that stop.
						if (c_cur_isxcwz < XCOverItemT.c_overitem_count) {
							showxconTap(c_cur_isxcwz, 1,
									XCDetailListMap.this);
						}
						// The first leg starts 5 s after the tap. The start image stays hidden
						// until showmoveend shows it again, so the run cannot be started twice at
						// once.
						mXCHandler.postDelayed(new Runnable() {
							public void run() {
								showmoveroute();
							}
						}, 5000);
					}
				});

		mBitXC = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.icon_map_1)).getBitmap();
		mBitXCJZPic = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.icon_route_pic)).getBitmap();
		mBitXChotel = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.hotel_price)).getBitmap();
		mBitXCjd = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.jd_show)).getBitmap();
		mBitXCjd2 = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.jd_show_90)).getBitmap();
		mBitXCjd3 = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.jd_show_130)).getBitmap();
		mBitXCjd4 = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.jd_show_160)).getBitmap();
		mBitXCjd5 = ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.jd_show_190)).getBitmap();

		p_movermarker = this.getResources().getDrawable(
				R.drawable.icon_route_pic);
		// The bounds are set to the drawable's intrinsic size so it can be drawn when
		// XCMoveOverItemT uses it as the moving marker.
		p_movermarker.setBounds(0, 0, p_movermarker.getIntrinsicWidth(),
				p_movermarker.getIntrinsicHeight());
	}

	/**
	 * Adds the stop overlay and builds both popups. Each popup is added to the map hidden at the
	 * top-left with no geo position; showxconTap later pins mXCPopView to a stop's point.
	 */
	private void bdmapinit() {
		// 百度地图初始化
		if (((pubapplication) getApplication()).c_pub_cur_displaymetrics > 500) {
			c_pmset_flag = 1;
		}

		// 初始显示地图标注
		readrefreshxcmap();

		// ***************************************************************************************
		mXCPopView = super.getLayoutInflater().inflate(R.layout.xcpopview, null);
		ImageView img_xcpopview_pic = (ImageView) mXCPopView.findViewById(R.id.img_xcpopview_pic);
		img_xcpopview_pic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { // 显示图片
				// 显示加载
				closeloadshowpar(true, 1000);
				// 查看图片
				Intent mainIntent = new Intent();
				mainIntent.setClass(XCDetailListMap.this, PhotoView.class);
				// 传递参数
				Bundle bundle = new Bundle();
				bundle.putString("c_pic", XCOverItemT.c_overitem_pic);
				bundle.putString("c_lb", "");
				bundle.putString("c_xcmid", "");
				bundle.putString("c_date", "");
				bundle.putString("c_id", "");
				bundle.putString("c_text", "");
				mainIntent.putExtras(bundle);
				XCDetailListMap.this.startActivity(mainIntent);
				closeloadshowpar(false, 1000);
			}
		});

		Button btn_xcpopview_zbbg = (Button) mXCPopView.findViewById(R.id.btn_xcpopview_zbbg);
		btn_xcpopview_zbbg.setOnClickListener(new OnClickListener() { // 查看附近住宿
					public void onClick(View v) {
						// 显示加载
						closeloadshowpar(true, 1000);
						// The E6 coordinates are divided by 1,000,000 to get degrees, e.g.
						// 39904214 becomes 39.904214. Category "1" is then passed to
						// readXCMapdata, which adds a nearby overlay after a fresh stop overlay.
						GeoPoint gp0 = XCOverItemT.mXCGeoList.get(
								p_cur_xcgeolist_id).getPoint();
						try {
							readrefreshxcmap(); // 初始显示地图标注
							readXCMapdata(
									(double) gp0.getLatitudeE6() / 1000000,
									(double) gp0.getLongitudeE6() / 1000000, "1");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						closeloadshowpar(false, 1000);
					}
				});

		Button btn_xcpopview_zbjd = (Button) mXCPopView.findViewById(R.id.btn_xcpopview_zbjd);
		btn_xcpopview_zbjd.setOnClickListener(new OnClickListener() { // 查看附近景点
					public void onClick(View v) {
						// 显示加载
						closeloadshowpar(true, 1000);
						GeoPoint gp0 = XCOverItemT.mXCGeoList.get(
								p_cur_xcgeolist_id).getPoint();
						try {
							readrefreshxcmap(); // 初始显示地图标注
							// Same as the lodging button, but with category "3".
							readXCMapdata(
									(double) gp0.getLatitudeE6() / 1000000,
									(double) gp0.getLongitudeE6() / 1000000, "3");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						closeloadshowpar(false, 1000);
					}
				});

		// The null position and TOP_LEFT alignment are only placeholders; showxconTap replaces
		// them with the stop's point and BOTTOM_CENTER.
		mXCMapView.addView(mXCPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.TOP_LEFT));
		mXCPopView.setVisibility(View.GONE);

		// ***************************************************************************************
		mSCPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		LinearLayout txtBtn = (LinearLayout) mSCPopView
				.findViewById(R.id.btn_detail);
		txtBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (((pubapplication) getApplication()).isNetworkAvailable()) {
					// 显示加载
					closeloadshowpar(true, 1000);
					// 显示验证，查看
					Intent intent = new Intent();
					// 添加弹跳界面
					intent.setClass(XCDetailListMap.this, coopwebmain.class);
					// 传递参数
					Bundle bundle = new Bundle();
					bundle.putInt("c_zoom", 0);
					bundle.putInt("c_share", 1);
					// c_overitem_xc_lb must hold integer text, or parseInt throws
					// NumberFormatException. A value of 1 opens the hotel page by xc_id; any other
					// value saves history under linkid, then 2 opens the ticket page by xc_id and
					// every other value opens the scenic page by linkid.
					if (Integer.parseInt(BDXCOverItemT.c_overitem_xc_lb) == 1) { // 住宿
						bundle.putString("c_cur_url", c_domain + "hotel/info.asp?i_t=no&i_bg=" + c_web_cur_mrbg + "&c_uid=" + BDXCOverItemT.c_overitem_xc_id);
					} else { // 玩乐
						((pubapplication) getApplication()).savetemphistory("2", BDXCOverItemT.c_overitem_xc_linkid); // 保存历史记录
						if (Integer.parseInt(BDXCOverItemT.c_overitem_xc_lb) == 2) { // 门票
							bundle.putString("c_cur_url", c_domain + "menpiao/info.asp?i_t=no&i_bg=" + c_web_cur_mrbg + "&c_id=" + BDXCOverItemT.c_overitem_xc_id);
						} else { // 景点
							bundle.putString("c_cur_url", c_domain + "jingdian/info.asp?i_t=no&i_bg=" + c_web_cur_mrbg + "&c_id=" + BDXCOverItemT.c_overitem_xc_linkid);
						}
					}
					intent.putExtras(bundle);
					XCDetailListMap.this.startActivity(intent);
					closeloadshowpar(false, 1000);
				} else {
					((pubapplication) getApplication()).showpubToast(String.valueOf(R.string.net_message));
				}
			}
		});

		ImageButton popview_imgbtn_rx = (ImageButton) mSCPopView.findViewById(R.id.popview_imgbtn_rx);
		// The rx button of the place popup is never shown on this screen.
		popview_imgbtn_rx.setVisibility(View.GONE);
		mXCMapView.addView(mSCPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.TOP_LEFT));

		mSCPopView.setVisibility(View.GONE);
	}

	/**
	 * Builds a stop overlay with the transparent marker and appends it to the map. Any exception
	 * from building or adding it is swallowed, and the map is then left without that overlay.
	 */
	private void readrefreshxcmap() {
		Drawable rmarker = this.getResources().getDrawable(R.drawable.hotel_price_tran);
		rmarker.setBounds(0, 0, rmarker.getIntrinsicWidth(), rmarker.getIntrinsicHeight());
		try {
			mXCOverlay = new XCOverItemT(rmarker, this);
			mXCMapView.getOverlays().add(mXCOverlay);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets and returns a zoom level from the straight-line distance between two points, measured
	 * in raw E6 units. Example: a gap of 10000 on each axis gives sqrt(2e8) ≈ 14142, which is
	 * 14.142 after division by 1000. That falls in (10, 50], so the zoom is 13.
	 */
	private int showmapzoom(GeoPoint pt_start, GeoPoint pt_end) {
		// 计算两个GeoPoint直接的距离，立设置地图缩放
		float zb_x = Math.abs(pt_start.getLatitudeE6() - pt_end.getLatitudeE6());
		float zb_y = Math.abs(pt_start.getLongitudeE6()
				- pt_end.getLongitudeE6());

		double zb_z = Math.sqrt((zb_x * zb_x) + (zb_y * zb_y));
		int zb_zoom = 10;
		zb_z = zb_z / 1000;
		// Each band maps one range of distance (in thousands of E6 units) to one zoom level, from
		// 15 for ≤2 down to 1 for >10,000,000. The bands cover every value, so the result is
		// always between 1 and 15.
		if (zb_z <= 2) {
			zb_zoom = 15;
		} else if (zb_z > 2 && zb_z <= 10) {
			zb_zoom = 14;
		} else if (zb_z > 10 && zb_z <= 50) {
			zb_zoom = 13;
		} else if (zb_z > 50 && zb_z <= 100) {
			zb_zoom = 12;
		} else if (zb_z > 100 && zb_z <= 500) {
			zb_zoom = 11;
		} else if (zb_z > 500 && zb_z <= 1000) {
			zb_zoom = 10;
		} else if (zb_z > 1000 && zb_z <= 5000) {
			zb_zoom = 9;
		} else if (zb_z > 5000 && zb_z <= 10000) {
			zb_zoom = 8;
		} else if (zb_z > 10000 && zb_z <= 50000) {
			zb_zoom = 7;
		} else if (zb_z > 50000 && zb_z <= 100000) {
			zb_zoom = 6;
		} else if (zb_z > 100000 && zb_z <= 500000) {
			zb_zoom = 5;
		} else if (zb_z > 500000 && zb_z <= 1000000) {
			zb_zoom = 4;
		} else if (zb_z > 1000000 && zb_z <= 5000000) {
			zb_zoom = 3;
		} else if (zb_z > 5000000 && zb_z <= 10000000) {
			zb_zoom = 2;
		} else if (zb_z > 10000000) {
			zb_zoom = 1;
		}
		mXCMapView.getController().setZoom(zb_zoom);
		return zb_zoom;
	}

	/**
	 * Static, so it works only through the static fields, which must not yet be nulled by
	 * onDestroy. The index must be valid for XCOverItemT.mXCGeoList, or get throws. The method
	 * records the index, optionally recenters the map, pins the popup above the point and fills in
	 * the text and picture.
	 */
	static boolean showxconTap(int index, int animate, Context context) {
		p_cur_xcgeolist_id = index;
		GeoPoint pt = XCOverItemT.mXCGeoList.get(index).getPoint();
		if (animate == 1) {
			mXCMapView.getController().animateTo(pt);
			mXCMapView.getController().setCenter(pt);
		}
		mXCMapView.updateViewLayout(mXCPopView, new MapView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
		mXCPopView.setVisibility(View.VISIBLE);

		TextView mPopTitle = (TextView) mXCPopView.findViewById(R.id.txt_xcpopview_title);
		TextView mPopDate = (TextView) mXCPopView.findViewById(R.id.txt_xcpopview_date);
		ImageView mPopPic = (ImageView) mXCPopView.findViewById(R.id.img_xcpopview_pic);

		String title = XCOverItemT.mXCGeoList.get(index).getTitle();
		String c_xc_pic = "";
		String c_xc_date = "";
		// The title holds fields split by "@$@". For "a@$@b@$@c@$@d@$@e", the picture becomes "c"
		// and the date "e". The branch runs only when a separator appears after position 0.
		if (title.indexOf("@$@") > 0) {
			// 获取地址
			title = title.substring(title.indexOf("@$@") + 3);
			title.substring(0, title.indexOf("@$@"));
			// 获取时间
			title = title.substring(title.indexOf("@$@") + 3);
			// 获取图片
			c_xc_pic = title.substring(0, title.indexOf("@$@"));
			// 获取lb、id
			title = title.substring(title.indexOf("@$@") + 3);
			title.substring(0, title.indexOf("@$@"));
			// 获取日期
			c_xc_date = title.substring(title.indexOf("@$@") + 3);
		}
		// A picture value shorter than 2 characters counts as no picture, so the image view is
		// hidden.
		if (c_xc_pic.length() < 2) {
			c_xc_pic = "";
		}

		// Stored in a static field so the popup's image click can pass it to PhotoView.
		XCOverItemT.c_overitem_pic = c_xc_pic;

		mPopDate.setText(c_xc_date);

		mPopTitle.setText(XCOverItemT.mXCGeoList.get(index).getSnippet());

		if (c_xc_pic.length() != 0) { // 有图片
			mPopPic.setVisibility(View.VISIBLE);
			// Paths containing "/sdcard/" are decoded from the local file, sampled down to about
			// 500x500. Anything else goes to ImageManager2 at 500x500.
			if (c_xc_pic.indexOf("/sdcard/") >= 0) {
				// 先读宽高，按500取样读图，大照片不整张读入内存
				BitmapFactory.Options tmp_opts = new BitmapFactory.Options();
				tmp_opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(c_xc_pic, tmp_opts);
				// Example: a 2000x1500 photo gives min(4, 3) = 3. If either side is under 1000 px,
				// the quotient is 0 or 1 and max keeps the sample size at 1, which decodes at full
				// size.
				tmp_opts.inSampleSize = Math.max(1, Math.min(tmp_opts.outWidth / 500, tmp_opts.outHeight / 500));
				tmp_opts.inJustDecodeBounds = false;
				Bitmap mBitmap = BitmapFactory.decodeFile(c_xc_pic, tmp_opts);
				mPopPic.setImageBitmap(mBitmap);
			} else {
				ImageManager2.from(context).displayImage(mPopPic, c_xc_pic,
						R.drawable.loading, 500, 500, 0);
			}
		} else {
			mPopPic.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Sets the zoom through showmapzoom and converts both points to screen pixels at that zoom. It
	 * then walks the longer pixel axis in fixed steps chosen by zoom, spreads the shorter axis
	 * evenly over the same steps, and converts each step back to a GeoPoint. Example: at zoom 14
	 * (step 10), dx = 100 and dy = -30 give 10 points, each moving +10 in x and -3 in y. The start
	 * point is not included.
	 */
	private List<GeoPoint> getmapzbbs(GeoPoint p_s, GeoPoint p_e) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		int p_jldj = showmapzoom(p_s, p_e);

		// The projection is read after setZoom, so the pixel positions match the new zoom level.
		Projection projection = mXCMapView.getProjection();
		Point point_start = projection.toPixels(p_s, null);
		Point point_end = projection.toPixels(p_e, null);

		float p_x_s = point_start.x;
		float p_y_s = point_start.y;
		float p_x_e = point_end.x;
		float p_y_e = point_end.y;
		// The switch always replaces this default, because showmapzoom only returns 1 to 15.
		float p_m_jd = 40;

		float p_x_jl = p_x_e - p_x_s;
		float p_y_jl = p_y_e - p_y_s;

		int p_bs = 0;
		float p_f_jd = 1;
		boolean p_x_abs = false;
		boolean p_y_abs = false;

		// 根据距离点缩放等级计算每步像素
		switch (p_jldj) {
		case 15:
			p_m_jd = 5;
			break;
		case 14:
			p_m_jd = 10;
			break;
		case 13:
			p_m_jd = 15;
			break;
		case 12:
			p_m_jd = 20;
			break;
		case 11:
			p_m_jd = 30;
			break;
		case 10:
			p_m_jd = 40;
			break;
		case 9:
			p_m_jd = 50;
			break;
		case 8:
			p_m_jd = 80;
			break;
		case 7:
			p_m_jd = 100;
			break;
		case 6:
			p_m_jd = 200;
			break;
		case 5:
			p_m_jd = 800;
			break;
		case 4:
			p_m_jd = 2000;
			break;
		case 3:
			p_m_jd = 5000;
			break;
		case 2:
			p_m_jd = 10000;
			break;
		case 1:
			p_m_jd = 50000;
			break;
		}

		// 判断是x还是y轴优先
		if (Math.abs(p_x_jl) > Math.abs(p_y_jl)) { // x轴
			// 取步数
			if (p_x_jl > 0) { // 往右走
				// Rounding the step count means the last point can land up to half a step short of
				// or past the end point on the main axis.
				p_bs = Math.round(p_x_jl / p_m_jd);
				p_x_abs = false;
			} else { // 往左走
				p_bs = Math.round(Math.abs(p_x_jl) / p_m_jd);
				p_x_abs = true;
			}
			// y轴方向
			if (p_y_jl > 0) {
				p_f_jd = p_y_jl / p_bs;
				p_y_abs = false;
			} else {
				p_f_jd = Math.abs(p_y_jl) / p_bs;
				p_y_abs = true;
			}
			// 组装步数
			for (int i = 1; i <= p_bs; i++) {
				// x轴步数
				if (p_x_abs == false) {
					p_x_s = p_x_s + p_m_jd;
				} else {
					p_x_s = p_x_s - p_m_jd;
				}
				// y轴步数
				if (p_y_abs == false) {
					p_y_s = p_y_s + p_f_jd;
				} else {
					p_y_s = p_y_s - p_f_jd;
				}
				// 加入点坐标
				points.add(mXCMapView.getProjection().fromPixels((int) p_x_s,
						(int) p_y_s));
			}

		} else { // y轴
			// 取步数
			if (p_y_jl > 0) { // 往下走
				p_bs = Math.round(p_y_jl / p_m_jd);
				p_y_abs = false;
			} else { // 往上走
				p_bs = Math.round(Math.abs(p_y_jl) / p_m_jd);
				p_y_abs = true;
			}
			// x轴方向
			if (p_x_jl > 0) {
				p_f_jd = p_x_jl / p_bs;
				p_x_abs = false;
			} else {
				p_f_jd = Math.abs(p_x_jl) / p_bs;
				p_x_abs = true;
			}
			// 组装步数
			for (int i = 1; i <= p_bs; i++) {
				// y轴步数
				if (p_y_abs == false) {
					p_y_s = p_y_s + p_m_jd;
				} else {
					p_y_s = p_y_s - p_m_jd;
				}
				// x轴步数
				if (p_x_abs == false) {
					p_x_s = p_x_s + p_f_jd;
				} else {
					p_x_s = p_x_s - p_f_jd;
				}
				// 加入点坐标
				points.add(mXCMapView.getProjection().fromPixels((int) p_x_s,
						(int) p_y_s));
			}
		}

		// When the gap is under half a step, the rounded step count is 0 and the loops add
		// nothing; the path then becomes just the start and end points.
		if (points.size() == 0) {
			points.add(p_s);
			points.add(p_e);
		}
		return points;
	}

	/**
	 * Runs one leg per call, from stop c_cur_isxcwz to the next stop. If there is no next stop, it
	 * goes straight to showmoveend.
	 */
	private void showmoveroute() {
		if (c_cur_isxcwz < XCOverItemT.c_overitem_count) {
			// 获取行程索引
			int c_cur_isxcwz_end = c_cur_isxcwz + 1;
			if (c_cur_isxcwz_end < XCOverItemT.c_overitem_count) {
				// 获取行程数据
				GeoPoint pt_start = XCOverItemT.mXCGeoList.get(c_cur_isxcwz)
						.getPoint();
				GeoPoint pt_end = XCOverItemT.mXCGeoList.get(c_cur_isxcwz_end)
						.getPoint();
				// 关闭注释信息
				mXCPopView.setVisibility(View.GONE);
				// 计算动画过渡点开始
				// 获取中间过渡点
				List<GeoPoint> points = getmapzbbs(pt_start, pt_end);
				mCarOverlay = new XCMoveOverItemT(p_movermarker, this, points,
						c_cur_isxcwz, c_cur_isxcwz_end);
				mXCMapView.getOverlays().add(mCarOverlay);
				// The index is advanced before the animation runs, so AnimTask and onPostExecute
				// work with the leg's end stop.
				c_cur_isxcwz++;
				mAnimTask = new AnimTask();
				// One progress tick is sent for each interpolated point.
				mAnimTask.execute(points.size());
			} else { // 只有一站
				showmoveend();
			}
		} else {
			showmoveend();
		}
	}

	/**
	 * Emits indices 0 to count-1 from a background thread, one every 200 ms, so 10 points take
	 * about 2 s. The drawing happens in onProgressUpdate on the main thread.
	 */
	private class AnimTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			final int count = params[0];
			for (int i = 0; i < count; i++) {
				publishProgress(i);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The moving overlay may already be gone from the map, or the task cancelled when the
			// screen was destroyed, so updates are skipped rather than drawn on a removed overlay.
			if (!isCancelled() && mCarOverlay != null
					&& XCDetailListMap.mXCMapView.getOverlays().contains(
							mCarOverlay)) {
				mCarOverlay.updateCarItem(values[0], c_cur_isxcwz);
				XCDetailListMap.mXCMapView.getController().animateTo(mCarOverlay.getItem(0).getPoint());
				XCDetailListMap.mXCMapView.invalidate();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After a leg ending at stop k, if k < count - 1, the next leg is scheduled 5 s later
			// and the popup opens at k; otherwise the popup opens at the last stop and the run
			// ends. A cancelled AsyncTask does not get onPostExecute, so nothing here runs after
			// onDestroy cancels it.
			if (c_cur_isxcwz < (XCOverItemT.c_overitem_count - 1)) {
				mXCHandler.postDelayed(new Runnable() {
					public void run() {
						showmoveroute();
					}
				}, 5000);

				XCDetailListMap.showxconTap(c_cur_isxcwz, 1,
						XCDetailListMap.this);
			} else { // 最后一站
				XCDetailListMap.showxconTap(c_cur_isxcwz, 1,
						XCDetailListMap.this);
				showmoveend();
			}
		}
	}

	/**
	 * Shows the start image again and hides the progress bar. It picks a toast by the stop index
	 * reached (up to 2, 3 to 6, or more), then resets the index so the next tap starts from stop
	 * 0.
	 */
	private void showmoveend() {
		img_xcdetaillistmap_ruxian.setVisibility(View.VISIBLE);
		pBar_xcdetaillistmap_ruxian.setVisibility(View.GONE);
		if (c_cur_isxcwz <= 2) {
			((pubapplication) getApplication()).showpubToast("不会吧，行程就这么点路程，走的不过瘾！");
		} else if (c_cur_isxcwz > 2 && c_cur_isxcwz <= 6) {
			((pubapplication) getApplication()).showpubToast("行程走完了！");
		} else {
			((pubapplication) getApplication()).showpubToast("走了这么多路程，终于走完了！哈哈~");
		}
		c_cur_isxcwz = 0;
	}

	/**
	 * Stores the coordinates and category in static fields before building the BDXCOverItemT.
	 * Example: 39.904214 and 116.407413 give "&c_lat=39.904214&c_lng=116.407413". Each call
	 * appends one more overlay to the map.
	 */
	public void readXCMapdata(double c_lat, double c_lng, String c_r_id) throws Exception {
		// 初始化数据
		c_xc_map_cs = "&c_lat=" + c_lat + "&c_lng=" + c_lng;
		c_xc_map_lb = c_r_id;
		Drawable marker = this.getResources().getDrawable(R.drawable.hotel_price_tran);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		mXCMapView.getOverlays().add(new BDXCOverItemT(marker, this));
	}

	/**
	 * With true, shows the layer at once and ignores i_time. With false, hides it after i_time ms
	 * through a new Handler, so a show issued within that delay is undone when the hide fires.
	 */
	private void closeloadshowpar(boolean b_flag, int i_time) {
		if (b_flag) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadshowFramelayout.setVisibility(View.GONE);
				}
			}, i_time);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Returns false, telling MapActivity that this screen shows no route.
		return false;
	}

	/**
	 * Removes pending timed steps, cancels the route animation and clears the static view
	 * references so the class does not keep this activity's views after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// 移除未执行的定时任务，取消线路动画
		mXCHandler.removeCallbacksAndMessages(null);
		if (mAnimTask != null) {
			// cancel(false) does not interrupt the current sleep; later progress updates are
			// skipped by the isCancelled check, and onPostExecute is not called.
			mAnimTask.cancel(false);
		}
		// 回收引用
		if (mXCMapMan != null) {
			mXCMapMan = null;
		}
		if (mXCMapView != null) {
			mXCMapView = null;
		}
		if (mSCPopView != null) {
			mSCPopView = null;
		}
		if (mXCPopView != null) {
			mXCPopView = null;
		}
		// 释放图标引用(图标来自资源缓存，下次打开还要用，不能recycle)
		if (mBitXC != null) {
			mBitXC = null;
		}
		if (mBitXCJZPic != null) {
			mBitXCJZPic = null;
		}
		if (mBitXChotel != null) {
			mBitXChotel = null;
		}
		if (mBitXCjd != null) {
			mBitXCjd = null;
		}
		if (mBitXCjd2 != null) {
			mBitXCjd2 = null;
		}
		if (mBitXCjd3 != null) {
			mBitXCjd3 = null;
		}
		if (mBitXCjd4 != null) {
			mBitXCjd4 = null;
		}
		if (mBitXCjd5 != null) {
			mBitXCjd5 = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map manager is stopped while the activity is paused and started again in onResume;
		// after onDestroy it is null, so both calls are skipped.
		if (mXCMapMan != null) {
			mXCMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mXCMapMan != null) {
			mXCMapMan.start();
		}
		super.onResume();
	}
}
