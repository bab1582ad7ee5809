/*
 * Shows a web page in a WebView and keeps the user inside it. The URL from the launching intent is
 * loaded once, and every later link passes through the WebViewClient. That client either reloads
 * the fallback page held by the application object, launches or downloads a companion app, or
 * loads the link itself and records it in c_cur_tmp_url. readcooppoint parses lat/lon or lat/lng
 * parameters from the current URL into two fields, which decide whether the map button shows and
 * which coordinates it sends to mapshow. The on-screen back button and the hardware back key share
 * the same history stepping, and a loading overlay appears on each navigation and hides when the
 * page finishes or after a timeout. Download receivers are kept in a map so each apk gets one
 * receiver, and all of them are unregistered in onDestroy.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class coopwebshow extends Activity {
	/**
	 * Set in onInit; every click handler and client callback below dereferences it.
	 */
	private WebView mWebmainView = null;
	private Button btn_coopweb_map;
	/**
	 * Inflated in onInit and laid over the whole layout; all show and hide calls rely on it being
	 * non-null.
	 */
	private View loadshowFramelayout = null;
	private String c_cur_tmp_inurl = ""; // 地址传值
	/**
	 * URL taken to be on screen, updated on each link load and each back step; the back button
	 * checks it to decide whether to close instead of stepping back.
	 */
	private String c_cur_tmp_url = "";
	
	/**
	 * Raw text cut from the URL, empty when the page has none; the map button is visible only
	 * while both values pass isNum.
	 */
	private String c_tmp_coop_lat = "";
	private String c_tmp_coop_lng = "";
	private String exit_url = "http://m.coop-portal.example/coop/";//返回退出网址
	private String c_tmp_dp_url = "http://m.dianping.com";
	private String c_tmp_dp_tgurltext = "";
	private String c_tmp_dp_tuan_url = "http://m.dianping.com/tuan/deal/";
	private String error_url = "file:///android_asset/error.html";
	/**
	 * Keyed by apk file name so jiebanapkdownhint registers at most one receiver per file.
	 */
	private HashMap<String, BroadcastReceiver> c_jb_receivers = new HashMap<String, BroadcastReceiver>(); // 按程序名已注册的下载广播

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏

		super.onCreate(savedInstanceState);
		setContentView(R.layout.coopwebmain);
		pubapplication.getInstance().addActivity(this);

		// The activity must be started with extras, since the bundle is used without a null check.
		Bundle extras = getIntent().getExtras();
		String tmp_cur_web = extras.getString("c_cur_url");
		// A missing URL becomes an empty string to load, while both URL fields keep their empty
		// defaults.
		if (tmp_cur_web == null) { 
			tmp_cur_web = ""; 
		}else { 
			c_cur_tmp_inurl = tmp_cur_web; //缺省首页网址
			c_cur_tmp_url = tmp_cur_web;
		}
		// The cache is cleared only on Wi-Fi and only while the application flag is 0; setting the
		// flag first makes later activities skip the clear.
		if(((pubapplication) getApplication()).isNetworkWifi()){
			if(((pubapplication) getApplication()).c_pub_cur_wifihint==0){
				// 激活标志
				((pubapplication) getApplication()).c_pub_cur_wifihint=1;
				// 清空缓存
				((pubapplication) getApplication()).clearCacheFolder(getCacheDir(),System.currentTimeMillis());
			}
		}
		onInit(tmp_cur_web);
	}

	private void onInit(String tmp_url) {
		loadshowFramelayout = super.getLayoutInflater().inflate(R.layout.loadshow, null);
		RelativeLayout coopwebmain_RLayout = (RelativeLayout) findViewById(R.id.coopwebmain_RLayout);
		coopwebmain_RLayout.addView(loadshowFramelayout,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		loadshowFramelayout.setVisibility(View.GONE);
		mWebmainView = (WebView) findViewById(R.id.coop_web_wv);

		ImageView webbackBtn = (ImageView) findViewById(R.id.btn_coopweb_goback);
		webbackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(((pubapplication) getApplication()).isNetworkAvailable() && mWebmainView.canGoBack()) {
					// Pages under the exit prefix, or the asset error page, close the activity
					// rather than stepping back.
					if(c_cur_tmp_url.indexOf(exit_url) >= 0 || c_cur_tmp_url.indexOf(error_url) >= 0){
						finish();
					}else{
						// The list is copied before goBack because goBack is asynchronous; the
						// entry one before the current index is the target, e.g. history [A,B,C]
						// at index 2 gives B. canGoBack guarantees that index is at least 0.
						WebBackForwardList tmp_bflist = mWebmainView.copyBackForwardList(); // goBack是异步的，先取返回到的那一页
						mWebmainView.goBack();
						// 显示进度条
						closeloadshowpar(true,1000);						
						c_cur_tmp_url = tmp_bflist.getItemAtIndex(tmp_bflist.getCurrentIndex()-1).getUrl();
						// 显示或隐藏地图按钮
						readcooppoint(c_cur_tmp_url.toLowerCase());
					}
				} else {
					// With no network or no history, the activity simply closes.
					funjumpexit();
				}

			}
		});
		// exit
		ImageView btn_coopweb_exit = (ImageView) findViewById(R.id.btn_coopweb_exit);
		btn_coopweb_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// map
		btn_coopweb_map = (Button) findViewById(R.id.btn_coopweb_map);
		// Clickable only while visible, which requires both coordinate fields to pass isNum; they
		// are parsed as float and widened to double.
		btn_coopweb_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 显示地图
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(coopwebshow.this, mapshow.class);
				// send
				bundle.putString("c_areano", "");
				bundle.putString("c_areaname", "");
				bundle.putString("c_gl", "0.01");
				bundle.putString("c_type", "");
				bundle.putString("c_price", "");
				bundle.putDouble("c_lat", Float.parseFloat(c_tmp_coop_lat));
				bundle.putDouble("c_lng", Float.parseFloat(c_tmp_coop_lng));
				bundle.putInt("c_lb", 1);
				bundle.putInt("c_isdw", 0);
				bundle.putInt("c_ishint", 0);
				bundle.putInt("c_isgw", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mWebmainView.setWebViewClient(new WebViewClient() {
			// Only null, empty or about:blank URLs fall through to the WebView's default load;
			// every other branch returns true, so the page shown is whatever loadUrl is called
			// here, or nothing.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean tmp_ishandled = false; 
				// return true 表示由客户端执行操作，不提交正常网页请求；return false表示用户传入的内容正常打开网页();
				if(url==null || url.length()==0 || url.equalsIgnoreCase("about:blank")){
					tmp_ishandled = false; 
				}else if(url.indexOf(((pubapplication) getApplication()).c_pub_gl_cooptc) >= 0){
					// 重新加载
					mWebmainView.loadUrl(((pubapplication) getApplication()).c_web_tmp_url);
					tmp_ishandled = true; 
				}else if(url.indexOf(((pubapplication) getApplication()).c_pub_gl_coopxc) >= 0){
					// 重新加载
					mWebmainView.loadUrl(((pubapplication) getApplication()).c_web_tmp_url);
					tmp_ishandled = true; 
				}else if(url.indexOf(((pubapplication) getApplication()).c_pub_gl_coopzn) >= 0){
					// 重新加载
					mWebmainView.loadUrl(((pubapplication) getApplication()).c_web_tmp_url);
					tmp_ishandled = true; 
				}else if(url.indexOf(((pubapplication) getApplication()).c_pub_gl_coopdp) >= 0){
					// 重新加载
					mWebmainView.loadUrl(((pubapplication) getApplication()).c_web_tmp_url);
					tmp_ishandled = true; 
				}else if(url.toLowerCase().indexOf("dianping://home?") >= 0){
					// 重新加载
					mWebmainView.loadUrl(((pubapplication) getApplication()).c_web_tmp_url);
					tmp_ishandled = true; 
				}else if(url.indexOf("itunes.apple.com") >= 0){
					// 重新加载
					mWebmainView.loadUrl(((pubapplication) getApplication()).c_web_tmp_url);
					tmp_ishandled = true; 
				}else if(url.indexOf(((pubapplication) getApplication()).updatehttp) >= 0){
					// Under the update prefix, the two known apk names either start the installed
					// app by explicit component or begin a download; any other file under that
					// prefix is swallowed.
					if(url.indexOf(((pubapplication) getApplication()).updatehttp 
							+ ((pubapplication) getApplication()).down_file_jieban) >= 0){
						if(((pubapplication) getApplication()).checkApkExist(coopwebshow.this, "com.ixvevio.jieban")){
							// 存在，则启动
							Intent intent= new Intent();  
							intent.setComponent(new ComponentName(
									"com.ixvevio.jieban", 
									"com.ixvevio.jieban.splash_main"));   
							intent.setAction("android.intent.action.VIEW");  
							startActivity(intent);
						}else{
					        // 下载结伴程序
							jiebanapkdownhint(((pubapplication) getApplication()).down_file_jieban);
						}
						tmp_ishandled = true; 
					}else if(url.indexOf(((pubapplication) getApplication()).updatehttp 
							+ ((pubapplication) getApplication()).down_file_youji) >= 0){
						if(((pubapplication) getApplication()).checkApkExist(coopwebshow.this, "com.ixvevio.youji")){
							// 存在，则启动
							Intent intent= new Intent();  
							intent.setComponent(new ComponentName(
									"com.ixvevio.youji", 
									"com.ixvevio.youji.splash_main"));   
							intent.setAction("android.intent.action.VIEW");  
							startActivity(intent);
						}else{
					        // 下载游记程序
							jiebanapkdownhint(((pubapplication) getApplication()).down_file_youji);
						}
						tmp_ishandled = true; 
					}else {
						// 其他下载地址不处理
						tmp_ishandled = true; 
					}
				}else{
					String tmp_lowurl = url.toLowerCase(); // 坐标参数不分大小写，加载仍用原链接
					readcooppoint(tmp_lowurl);
					// 正常加载
					c_cur_tmp_url = url;
					mWebmainView.loadUrl(url);
					tmp_ishandled = true; 
				}
				return tmp_ishandled;
			}

			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				// Any load error reported here closes the whole activity.
				finish();

			}

			// 开始加载调用
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				// 显示进度条
				closeloadshowpar(true,1000);
				// 10秒后隐藏进度条
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadshowFramelayout.setVisibility(View.GONE);
					}
				}, 10000);
				super.onPageStarted(view, url, favicon);
			}

			// 加载结束调用
			public void onPageFinished(WebView view, String url) {
				loadshowFramelayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		mWebmainView.setWebChromeClient(new WebChromeClient() {
	        @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
	           // The alert becomes a non-cancelable dialog, and result.confirm runs only on OK, so
	           // page script stays blocked until the user taps it; returning true tells the
	           // WebView the alert was handled.
	           new AlertDialog.Builder(coopwebshow.this)
	               .setTitle(R.string.hint_title)
	               .setMessage(message)
	               .setPositiveButton(android.R.string.ok,
	                new AlertDialog.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        result.confirm();
	                    }
	                })
	               .setCancelable(false)
	               .create()
	               .show();
	
	          return true;
        };
		});
		// 选项
		mWebmainView.getSettings().setJavaScriptEnabled(true);// 可用JS
		mWebmainView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
		mWebmainView.getSettings().setDomStorageEnabled(true);
		mWebmainView.getSettings().setGeolocationEnabled(true);
		mWebmainView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上

		mWebmainView.loadUrl(tmp_url); // 初始

	}

	// 通用方法
	private void callopenwebshow(String c_url,int tmp_fx) {
		// Opens a new instance of this activity for c_url with tmp_fx as the share flag; the
		// overlay is shown, then hidden one second later. Offline, only a toast appears.
		if (((pubapplication) getApplication()).isNetworkAvailable()) {
			// 显示进度条
			closeloadshowpar(true,1000);
			Intent intent = new Intent();
			intent.setClass(coopwebshow.this, coopwebshow.class);
			Bundle bundle = new Bundle();
			// send
			bundle.putInt("c_zoom", 0);
			bundle.putInt("c_share", tmp_fx);
			bundle.putString("c_cur_url", c_url);
			bundle.putString("c_share_url", "");
			bundle.putString("c_share_name", "");
			bundle.putString("c_share_text", "");

			intent.putExtras(bundle);
			startActivity(intent);
			// 关闭进度条
			closeloadshowpar(false,1000);

		} else {
			((pubapplication) getApplication()).showpubToast(getResources().getString(R.string.net_message));
		}
	}

	// 键监听退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// The key is consumed only when stepping back; otherwise the activity finishes and
			// false lets the system handle the key too. Unlike the on-screen button, no
			// exit-prefix check is made here.
			if(((pubapplication) getApplication()).isNetworkAvailable() && mWebmainView.canGoBack()) {
				WebBackForwardList tmp_bflist = mWebmainView.copyBackForwardList(); // goBack是异步的，先取返回到的那一页
				mWebmainView.goBack();
				// 显示进度条
				closeloadshowpar(true,1000);
				c_cur_tmp_url = tmp_bflist.getItemAtIndex(tmp_bflist.getCurrentIndex()-1).getUrl();
				// 显示或隐藏地图按钮
				readcooppoint(c_cur_tmp_url.toLowerCase());
				return true;
			} else {
				funjumpexit();
			}
		}
		return false;
	}

	// 退出判断
	private void funjumpexit() {
		this.finish();
	}

	//按链接中的坐标(lat+lon 或 lat+lng)显示或隐藏地图按钮
	private void readcooppoint(String url) {
		// Reset first, so a page without coordinates hides the button.
		c_tmp_coop_lat = "";	//不带坐标的链接不沿用上一页的坐标
		c_tmp_coop_lng = "";
		// The lat+lon form is tested first, so a URL holding both lon= and lng= uses lon.
		if(url.indexOf("lat=")>=0 && url.indexOf("lon=")>=0){
			// 初始化标志
			String c_tmp_coopurl = url;
			c_tmp_coop_lat = "";
			c_tmp_coop_lng = "";
			if(c_tmp_coopurl.indexOf("lat=")>=0){
				// The value runs from after the key to the next '&'. For
				// "x?lat=31.2&lon=121.5&k=1" the remainder becomes "31.2&lon=121.5&k=1", lat gives
				// "31.2", and lon is then searched in that remainder and gives "121.5". A lon=
				// placed before lat= is therefore not found, and the longitude stays empty.
				c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lat=") + 4);
				if(c_tmp_coopurl.indexOf("&")>=0){
					c_tmp_coop_lat = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
				}else{
					c_tmp_coop_lat = c_tmp_coopurl;
				}
			}
			if(c_tmp_coopurl.indexOf("lon=")>=0){
				c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lon=") + 4);
				if(c_tmp_coopurl.indexOf("&")>=0){
					c_tmp_coop_lng = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
				}else{
					c_tmp_coop_lng = c_tmp_coopurl;
				}
			}
		}else if(url.indexOf("lat=")>=0 && url.indexOf("lng=")>=0){
			// 初始化标志
			String c_tmp_coopurl = url;
			c_tmp_coop_lat = "";
			c_tmp_coop_lng = "";
			if(c_tmp_coopurl.indexOf("lat=")>=0){
				c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lat=") + 4);
				if(c_tmp_coopurl.indexOf("&")>=0){
					c_tmp_coop_lat = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
				}else{
					c_tmp_coop_lat = c_tmp_coopurl;
				}
			}
			if(c_tmp_coopurl.indexOf("lng=")>=0){
				c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lng=") + 4);
				if(c_tmp_coopurl.indexOf("&")>=0){
					c_tmp_coop_lng = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
				}else{
					c_tmp_coop_lng = c_tmp_coopurl;
				}
			}
		}
		//有数字坐标时显示地图按钮
		if(((pubapplication) getApplication()).isNum(c_tmp_coop_lat) && ((pubapplication) getApplication()).isNum(c_tmp_coop_lng)){
			btn_coopweb_map.setVisibility(View.VISIBLE);	
		}else{
			btn_coopweb_map.setVisibility(View.GONE);
		}
	}

	// 显示或延时关闭进度条
	private void closeloadshowpar(boolean b_flag, int i_time) {
		// true shows the overlay at once and ignores i_time; false hides it after i_time
		// milliseconds through a Handler on the calling thread's looper.
		if (b_flag == true) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadshowFramelayout.setVisibility(View.GONE);
				}
			}, i_time);
		}
	}
	
	// 下载程序
	private void jiebanapkdownhint(String tmp_apk){
        // 初始化广播接收器
		String tmp_dygd = "android.intent.action.coopwebmainservice";
        // A second request for the same apk reuses the first receiver, so this new instance is
        // then dropped.
        Jieban_Receiver Jr = new Jieban_Receiver(tmp_apk);
        IntentFilter jbFilter = new IntentFilter();
        jbFilter.addAction(tmp_dygd);
        // 同一程序只注册一个，退出时注销；只收带本程序权限的广播
        if(!c_jb_receivers.containsKey(tmp_apk)){
        	c_jb_receivers.put(tmp_apk, Jr);
        	// The permission argument means only senders holding that permission reach the
        	// receiver.
        	this.registerReceiver(Jr, jbFilter, "com.ixvevio.menpiao.permission.APKDOWN", null);
        }
        // 更新
		((pubapplication) getApplication()).apk_updatedown(coopwebshow.this, tmp_apk,tmp_dygd);
	}

	// 下载广播接收器
	private class Jieban_Receiver extends BroadcastReceiver {
		private final String c_req_apk;

		Jieban_Receiver(String tmp_apk) {
			// A null name is stored as empty, so the comparison in onReceive never sees null.
			c_req_apk = (tmp_apk == null) ? "" : tmp_apk;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String tmp_sort = intent.getStringExtra("c_send_sort");
			String tmp_text = intent.getStringExtra("c_send_text");
			if (tmp_text == null) {
				tmp_text = "";
			}
			// 仅处理本次请求下载的程序
			if (tmp_text.length() > 0 && !tmp_text.equals(c_req_apk)) {
				return;
			}
			// 接收其他程序
			if("2".equals(tmp_sort)){ //2=apk
       		 	// 执行
				apk_update(tmp_text);
			}
		}
	}
	// 更新Apk
	private void apk_update(String tmp_apk){
		// An empty name falls back to down_file_jieban. The file path is pub_cur_sdcard joined
		// directly to the name, with no separator added between them.
		if(tmp_apk.length()==0){
			tmp_apk = ((pubapplication) getApplication()).down_file_jieban;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(((pubapplication) getApplication()).pub_cur_sdcard+tmp_apk)),
				"application/vnd.android.package-archive");
    	startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		c_tmp_dp_tgurltext = "";
		// 注销下载广播
		for(BroadcastReceiver tmp_receiver : c_jb_receivers.values()){
			this.unregisterReceiver(tmp_receiver);
		}
		c_jb_receivers.clear();
		super.onDestroy();
	}

}
