/*
 * Shows partner web pages in a WebView and decides, link by link, how each one is handled. Some
 * links are replaced by a page URL held on the application object. Download links either launch a
 * companion app or fetch it. Links followed from certain list pages open in coopwebshow, and all
 * others load in place. Each URL that becomes current is scanned by readcooppoint, whose lat and
 * lng fields control the map button and feed mapshow. A loading overlay is shown and hidden by
 * closeloadshowpar and the page callbacks. Download receivers are kept per apk name in
 * c_jb_receivers and are all unregistered in onDestroy.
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
import android.view.Window;
import android.view.WindowManager;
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

//合作网站内部框架

public class coopwebmain extends Activity {

	private WebView mWebmainView = null;
	private View loadshowFramelayout = null;
	private Button btn_coopweb_map;
	
	/**
	 * URL this activity was opened with. It is kept alongside c_cur_tmp_url, which moves as the
	 * user navigates.
	 */
	private String c_cur_tmp_inurl = "";
	/**
	 * URL the WebView is taken to be showing. It is updated on in-place loads and on back steps,
	 * and the back button and link routing test it.
	 */
	private String c_cur_tmp_url = "";
	/**
	 * Coordinate text read from the current URL by readcooppoint. It is empty when the URL has
	 * none.
	 */
	private String c_tmp_coop_lat = "";
	private String c_tmp_coop_lng = "";
	/**
	 * While the current URL contains this prefix, the back button closes the activity instead of
	 * stepping back.
	 */
	private String exit_url = "http://m.tourhub.example/coop/";
	private String c_tmp_dp_url = "http://m.dianping.com";
	private String c_tmp_dp_tgurltext = "";
	private String c_tmp_dp_tuan_url = "http://m.dianping.com/tuan/deal/";
	/**
	 * Local asset page. The back button also treats it as a point to exit rather than go back.
	 */
	private String error_url = "file:///android_asset/error.html";
	/**
	 * One receiver per apk file name. This stops repeated download taps from registering
	 * duplicates, and lets onDestroy unregister each one exactly once.
	 */
	private HashMap<String, BroadcastReceiver> c_jb_receivers = new HashMap<String, BroadcastReceiver>();	//按程序名已注册的下载广播

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        // The window feature must be requested before setContentView, so this call has to stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.coopwebmain);
        pubapplication.getInstance().addActivity(this);
          
        //获取上一页面带来的参数
		Bundle bd = this.getIntent().getExtras();
		String c_cur_url = bd.getString("c_cur_url");
		// Without the extra, both URL fields stay empty and an empty string is passed on to load.
		if(c_cur_url == null){
			c_cur_url = "";
		}else{
			c_cur_tmp_inurl = c_cur_url;
			c_cur_tmp_url = c_cur_url;
		}
        
		//wifi环境下清理缓存
        if(((pubapplication)getApplication()).isNetworkWifi() && ((pubapplication)getApplication()).c_pub_cur_wifihint==0){
			((pubapplication)getApplication()).c_pub_cur_wifihint = 1;
			((pubapplication)getApplication()).clearCacheFolder(getCacheDir(),System.currentTimeMillis());
        }
        
        onInit(c_cur_url);
    }
    
    private void onInit(String tmp_url){
    	//进度条
    	loadshowFramelayout = super.getLayoutInflater().inflate(R.layout.loadshow, null);
		// The overlay is added on top of the layout at full size and starts hidden.
		// closeloadshowpar and the page callbacks then toggle it.
		RelativeLayout coopwebmain_RLayout=(RelativeLayout)findViewById(R.id.coopwebmain_RLayout);
		coopwebmain_RLayout.addView(loadshowFramelayout, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		loadshowFramelayout.setVisibility(View.GONE);
        
    	//初始化预订网页
    	mWebmainView = (WebView)findViewById(R.id.coop_web_wv);
    	
    	//返回按钮
    	ImageView webbackBtn=(ImageView)findViewById(R.id.btn_coopweb_goback);
    	webbackBtn.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v)  {  
    			// Offline, or with no history to go back to, the button closes the screen.
    			if(((pubapplication)getApplication()).isNetworkAvailable() && mWebmainView.canGoBack()){
    				if(c_cur_tmp_url.indexOf(exit_url)>=0 || c_cur_tmp_url.indexOf(error_url)>=0){ 
    					funjumpexit();	//退出
    				}else{ 
    					WebBackForwardList tmp_bflist = mWebmainView.copyBackForwardList();	//goBack是异步的，先取返回到的那一页
    					mWebmainView.goBack();
    					closeloadshowpar(true, 1000);
    					// The history is copied before goBack, so the entry at currentIndex-1 is
    					// the page being returned to. For example, with history [A,B,C] and
    					// current index 2, item 1 gives B. canGoBack guarantees that index is at
    					// least 0.
    					c_cur_tmp_url = tmp_bflist.getItemAtIndex(tmp_bflist.getCurrentIndex()-1).getUrl();
    					readcooppoint(c_cur_tmp_url.toLowerCase());
    				}
    		    }else{
    		    	funjumpexit();	//退出
    		    }
            }  
        }); 
    	
    	//退出按钮
    	ImageView btn_coopweb_exit=(ImageView)findViewById(R.id.btn_coopweb_exit);
        btn_coopweb_exit.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v)  {  
    			finish();
            }  
        }); 
        
        btn_coopweb_map=(Button)findViewById(R.id.btn_coopweb_map);
        // Only reachable while readcooppoint has made the button visible, which requires numeric
        // lat and lng. The values are parsed as float and widened to double for mapshow. The
        // remaining extras are fixed values.
        btn_coopweb_map.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v)  {  
    			Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(coopwebmain.this, mapshow.class);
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
    	
        //处理网页解析处理跳转页面
        mWebmainView.setWebViewClient(new WebViewClient() {    	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){  
        		// The branches below load something else or start another screen themselves, so
        		// they return true. Only an empty URL or about:blank returns false, which leaves
        		// loading to the WebView.
        		boolean tmp_ishandled = true;	//true：已由本程序处理，WebView不再加载原链接
        		if(url == null || url.length() == 0 || url.equalsIgnoreCase("about:blank")) {  
        			tmp_ishandled = false;
                }else if(url.indexOf(((pubapplication)getApplication()).c_pub_gl_cooptc)>=0){    		
            		mWebmainView.loadUrl(((pubapplication)getApplication()).c_web_tmp_url);
                }else if(url.indexOf(((pubapplication)getApplication()).c_pub_gl_coopxc)>=0){    		
            		mWebmainView.loadUrl(((pubapplication)getApplication()).c_web_tmp_url);
                }else if(url.indexOf(((pubapplication)getApplication()).c_pub_gl_coopzn)>=0){    		
            		mWebmainView.loadUrl(((pubapplication)getApplication()).c_web_tmp_url);
                }else if(url.indexOf(((pubapplication)getApplication()).c_pub_gl_coopdp)>=0){    		
            		mWebmainView.loadUrl(((pubapplication)getApplication()).c_web_tmp_url);
            	//点评
                }else if(url.toLowerCase().indexOf("dianping://home?")>=0){
                	mWebmainView.loadUrl(((pubapplication)getApplication()).c_web_tmp_url);
                }else if(url.indexOf("itunes.apple.com")>=0){
                	mWebmainView.loadUrl(((pubapplication)getApplication()).c_web_tmp_url);
                }else if(url.indexOf(((pubapplication)getApplication()).updatehttp)>=0){
                	//下载接伴
                	if(url.indexOf(((pubapplication)getApplication()).updatehttp + ((pubapplication)getApplication()).down_file_jieban)>=0){
                		// If the companion app is installed, its splash_main activity is started.
                		// Otherwise jiebanapkdownhint registers a receiver and starts the
                		// download.
                		if(((pubapplication)getApplication()).checkApkExist(coopwebmain.this, "com.ixvevio.jieban")){  
                			Intent intent = new Intent();
							intent.setComponent(new ComponentName("com.ixvevio.jieban", "com.ixvevio.jieban.splash_main"));											
    		        		intent.setAction(Intent.ACTION_VIEW);
    		        		coopwebmain.this.startActivity(intent);	
    		        	}else{
    		        		jiebanapkdownhint(((pubapplication)getApplication()).down_file_jieban);
    		        	}
                	//下载游记
                	}else if(url.indexOf(((pubapplication)getApplication()).updatehttp + ((pubapplication)getApplication()).down_file_youji)>=0){
                		if(((pubapplication)getApplication()).checkApkExist(coopwebmain.this, "com.ixvevio.youji")){  
                			Intent intent = new Intent();
							intent.setComponent(new ComponentName("com.ixvevio.youji", "com.ixvevio.youji.splash_main"));											
    		        		intent.setAction(Intent.ACTION_VIEW);
    		        		coopwebmain.this.startActivity(intent);	
    		        	}else{
    		        		jiebanapkdownhint(((pubapplication)getApplication()).down_file_youji);
    		        	}
                	}
                	// Returns true even when the URL matches updatehttp but neither file name. In
                	// that case nothing is loaded and the WebView stays on its current page.
                	tmp_ishandled = true;
                }else{
                	String tmp_lowurl = url.toLowerCase();	//坐标参数不分大小写，加载仍用原链接
                	// Runs before c_cur_tmp_url is updated. The map button therefore reflects the
                	// link being followed, while the test below still looks at the page the link
                	// was clicked on.
                	readcooppoint(tmp_lowurl);
                	
                	if( (c_cur_tmp_url.indexOf("tourhub.example")>0 && c_cur_tmp_url.indexOf("list.asp")>0)	
                		|| (c_cur_tmp_url.indexOf("m.be88.cn")>0  && c_cur_tmp_url.indexOf("/booking.php")>0) 			
                		|| (c_cur_tmp_url.indexOf("m.ly.com")>0  && c_cur_tmp_url.indexOf("/hotel/hotellist")>0) 	
                		|| (c_cur_tmp_url.indexOf("m.ly.com")>0  && c_cur_tmp_url.indexOf("/hotel/localhotel")>0) 	
            		){
                		// A link followed from one of these listing pages opens in coopwebshow
                		// with sharing flag 1. This page stays as it is, and c_cur_tmp_url is not
                		// changed.
                		callopenwebshow(url, 1);
                	}else{
                		// The URL is recorded before loading so that later back and routing
                		// decisions see it as the current page.
                		c_cur_tmp_url = url;
                		mWebmainView.loadUrl(url);
                	}
                    tmp_ishandled = true;
                }
                return tmp_ishandled;
        	}
        	
        	@Override  
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
        		// Any load error closes the whole screen rather than showing a page.
        		finish();
        	}
        	
        	@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			// Shows the overlay; the 1000 argument has no effect when the flag is true. The
    			// delayed task hides the overlay after 10 seconds even if onPageFinished never
    			// fires.
    			closeloadshowpar(true, 1000);
    			
    			new Handler().postDelayed(new Runnable(){
    		        public void run(){
    		        	loadshowFramelayout.setVisibility(View.GONE);
    		        }
    		      }, 10000);
    			
    			super.onPageStarted(view, url, favicon);
    		}
        	
        	@Override
    		public void onPageFinished(WebView view, String url) {
        		loadshowFramelayout.setVisibility(View.GONE);
        		super.onPageFinished(view, url);
    		}
        });
        
        mWebmainView.setWebChromeClient(new WebChromeClient() {
        	//处理javascript中的alert
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {   
                //构建一个Builder来显示网页中的对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(coopwebmain.this);
                builder.setTitle(R.string.hint_title);
                builder.setMessage(message);
                // The dialog cannot be cancelled, so the only way out is OK. That calls
                // result.confirm and lets the page's script continue. Returning true tells the
                // WebView the alert was handled here.
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });
        
    	// Settings are applied after both clients are attached and before the first loadUrl, so
    	// the first page already loads with them.
    	mWebmainView.getSettings().setJavaScriptEnabled(true);
    	mWebmainView.getSettings().setBuiltInZoomControls(true); 
    	mWebmainView.getSettings().setDomStorageEnabled(true);   // 适用于HTML5 localStorage
        mWebmainView.getSettings().setGeolocationEnabled(true);  // 适用于HTML5 geolocation(地图)
        mWebmainView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
    	mWebmainView.loadUrl(tmp_url);
    }
    
    private void funjumpexit(){
        finish();  
    }
    
	private void callopenwebshow(String c_url, int tmp_fx){	 
        // Offline, only a toast is shown and no screen is opened.
        if(((pubapplication)getApplication()).isNetworkAvailable()){
    		//进度条
        	closeloadshowpar(true, 1000);
    		//页面跳转网页浏览
        	Intent intent = new Intent();
     		// The overlay is shown before the new screen starts and hidden one second later, after
     		// startActivity returns.
     		Bundle bundle = new Bundle();
     		intent.setClass(coopwebmain.this, coopwebshow.class);  
     		bundle.putInt("c_zoom", 0);
     		bundle.putInt("c_share", tmp_fx);	//1可分享
     		bundle.putString("c_cur_url", c_url);
     		bundle.putString("c_share_url", "");
     		bundle.putString("c_share_name", "");
     		bundle.putString("c_share_text", "");
        	intent.putExtras(bundle);  
			startActivity(intent);  
			//进度条
        	closeloadshowpar(false, 1000);
        }else{
        	((pubapplication)getApplication()).showpubToast(getResources().getString(R.string.net_message));
        }
	}
	
	//返回事件处理
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 	
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: 
            	// Follows the same history rules as the back button. The difference is that the
            	// exit and error URL checks are skipped, so back steps into those pages too.
            	if(((pubapplication)getApplication()).isNetworkAvailable() && mWebmainView.canGoBack()){
            		WebBackForwardList tmp_bflist = mWebmainView.copyBackForwardList();	//goBack是异步的，先取返回到的那一页
            		mWebmainView.goBack();
            		closeloadshowpar(true, 1000);
            		c_cur_tmp_url = tmp_bflist.getItemAtIndex(tmp_bflist.getCurrentIndex()-1).getUrl();
                	readcooppoint(c_cur_tmp_url.toLowerCase());
                	return true;
            	}
            	// finish has already been called when false is returned. For other keys, false is
            	// returned without calling super.
            	funjumpexit();
            	break;
        }
        return false; 
    } 
    
    //按链接中的坐标(lat+lon 或 lat+lng)显示或隐藏地图按钮
    private void readcooppoint(String url){
    	// Both fields are cleared up front. A URL without coordinates therefore hides the button
    	// instead of keeping the last page's values.
    	c_tmp_coop_lat = "";	//不带坐标的链接不沿用上一页的坐标
    	c_tmp_coop_lng = "";
    	if(url.indexOf("lat=")>=0 && url.indexOf("lon=")>=0){
    		String c_tmp_coopurl = url;
    		c_tmp_coop_lat = "";
    		c_tmp_coop_lng = "";
    		if(c_tmp_coopurl.indexOf("lat=")>=0){
    			// Cuts the URL just after "lat=" and keeps text up to the next "&". For example,
    			// "...?lat=31.2&lon=121.5&z=1" gives lat "31.2" and leaves "31.2&lon=121.5&z=1".
    			c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lat=")+4);
    			if(c_tmp_coopurl.indexOf("&")>=0){
    				c_tmp_coop_lat = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
    			}else{
    				c_tmp_coop_lat = c_tmp_coopurl; 
    			}
    		}
    		// The lon search runs on the remainder after lat, so lon must appear after lat. If lon
    		// comes first, lng stays empty and the button is hidden.
    		if(c_tmp_coopurl.indexOf("lon=")>=0){
    			c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lon=")+4);
    			if(c_tmp_coopurl.indexOf("&")>=0){
    				c_tmp_coop_lng = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
    			}else{
    				c_tmp_coop_lng = c_tmp_coopurl; 
    			}
    		}
    	}else if(url.indexOf("lat=")>=0 && url.indexOf("lng=")>=0){
    		String c_tmp_coopurl = url;
    		c_tmp_coop_lat = "";
    		c_tmp_coop_lng = "";
    		if(c_tmp_coopurl.indexOf("lat=")>=0){
    			c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lat=")+4);
    			if(c_tmp_coopurl.indexOf("&")>=0){
    				c_tmp_coop_lat = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
    			}else{
    				c_tmp_coop_lat = c_tmp_coopurl; 
    			}
    		}
    		if(c_tmp_coopurl.indexOf("lng=")>=0){
    			c_tmp_coopurl = c_tmp_coopurl.substring(c_tmp_coopurl.indexOf("lng=")+4);
    			if(c_tmp_coopurl.indexOf("&")>=0){
    				c_tmp_coop_lng = c_tmp_coopurl.substring(0, c_tmp_coopurl.indexOf("&"));
    			}else{
    				c_tmp_coop_lng = c_tmp_coopurl; 
    			}
    		}
    	}

    	//有数字坐标时显示地图按钮
    	if(((pubapplication)getApplication()).isNum(c_tmp_coop_lat) && ((pubapplication)getApplication()).isNum(c_tmp_coop_lng)){
    		btn_coopweb_map.setVisibility(View.VISIBLE);
    	}else{
    		btn_coopweb_map.setVisibility(View.GONE);
    	}
    }

    /**
     * true shows the overlay at once and ignores i_time. false hides it after i_time milliseconds
     * through a Handler on the calling thread.
     */
    private void closeloadshowpar(boolean b_flag,int i_time){
    	//进度条
    	if(b_flag==true){
    		loadshowFramelayout.setVisibility(View.VISIBLE);
        }else{
        	new Handler().postDelayed(new Runnable(){
		            public void run(){
		            	loadshowFramelayout.setVisibility(View.GONE);
		            }
		      }, i_time);
        }
	}
    
    /**
     * Waits for the download service's broadcast and opens the installer. It is bound to one apk
     * file name.
     */
    private class Jieban_Receiver extends BroadcastReceiver {   	  
    	private final String c_apk_name;
    	
    	Jieban_Receiver(String tmp_apk) {
    		c_apk_name = tmp_apk;
    	}
    	
        @Override  
        public void onReceive(Context context, Intent intent) {  
    		String tmp_sort = intent.getStringExtra("c_send_sort");
    		String tmp_text = intent.getStringExtra("c_send_text");
    		// Sort "2" means ready to install. Empty text installs the default down_file_jieban,
    		// text equal to this receiver's apk installs that apk, and any other text is ignored.
    		if (tmp_sort.equals("2")){
    			if (tmp_text == null || tmp_text.length() == 0){
    				apk_update("");
    			}else if (tmp_text.equals(c_apk_name)){
    				apk_update(c_apk_name);
    			}
    		}
        }  
    }
    
    //接伴重载
    private void jiebanapkdownhint(String tmp_apk){
    	//增加广播(同一程序只注册一个，退出时注销；只收带本程序权限的广播)
    	coopwebmain.Jieban_Receiver receiver = new coopwebmain.Jieban_Receiver(tmp_apk);  
        // The action string is both registered here and passed to apk_updatedown, so the download
        // code has to broadcast on this same action.
        IntentFilter filter = new IntentFilter();  
        String tmp_dygd = "android.intent.action.coopwebmainservice";
        filter.addAction(tmp_dygd);
        // When the name is already present, the new receiver object is dropped and the registered
        // one is kept. The download below still starts on every call.
        if(!c_jb_receivers.containsKey(tmp_apk)){
        	c_jb_receivers.put(tmp_apk, receiver);
        	// Only broadcasts from senders holding this permission are delivered.
        	registerReceiver(receiver, filter, "com.ixvevio.menpiao.permission.APKDOWN", null);
        }
        //下载安装替代
        ((pubapplication)getApplication()).apk_updatedown(coopwebmain.this, tmp_apk, tmp_dygd);
    }
    
    //安装已下载的apk
    private void apk_update(String tmp_apk){
    	// An empty name falls back to down_file_jieban. The apk path is then pub_cur_sdcard with
    	// the file name appended directly, with no separator added.
    	if(tmp_apk.length()==0)tmp_apk = ((pubapplication)getApplication()).down_file_jieban;
        // An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(((pubapplication)getApplication()).pub_cur_sdcard+tmp_apk)),
		                      "application/vnd.android.package-archive");
        startActivity(intent);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below, so MobclickAgent sees every resume matched by a pause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStart(){
        super.onStart();
    }
    
    @Override
	protected void onRestart() {
	    super.onRestart();
	}
	
    @Override
    protected void onStop(){
    	super.onStop();
    }
    
    @Override
    protected void onDestroy(){
		mWebmainView.getSettings().setDomStorageEnabled(false);   // 适用于HTML5 localStorage
        mWebmainView.getSettings().setGeolocationEnabled(false);  // 适用于HTML5 geolocation
		
		// The WebView reference is cleared. After this point the page callbacks and receivers must
		// not touch it.
		mWebmainView.clearView();
		mWebmainView = null;
		c_tmp_dp_tgurltext = "";
		// Every receiver in the map was registered on this activity. They are unregistered before
		// super.onDestroy so none outlive the activity.
		for(BroadcastReceiver tmp_receiver : c_jb_receivers.values()){
			unregisterReceiver(tmp_receiver);	//注销下载广播
		}
		c_jb_receivers.clear();
    	super.onDestroy();
    }
}
