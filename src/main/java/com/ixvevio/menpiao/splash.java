/*
 * Startup screen that makes sure the picture temp directory exists, starts location through the
 * application, and runs onInit 50 ms later. onInit splits the string from UpdateSQLVersion in the
 * form "[color;]path" into an optional background color and an image path. If that image decodes,
 * the wait becomes 8000 ms and a button to skip ahead appears; otherwise the bundled
 * ixvevio_splash shows with the 1000 ms default. openwindow, fired by the timer or by that button,
 * opens listmain once with the located area and coordinates or with fixed fallback values.
 * onDestroy cancels pending callbacks and recycles the bitmap.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;

public class splash extends Activity {
	
	//自定义变量区	
	//启动显示时间设置
	private int SPLASH_DISPLAY_LENGTH = 1000;
	
	/**
	 * Filled by readzbtocity; both stay empty when the area string has no "@$@" separator, and
	 * listmain then gets empty area extras.
	 */
	private String c_cur_dwarea = "";
	private String c_cur_dwareaname = "";
	/**
	 * Lets openwindow run only once even if both the skip button and the timer fire.
	 */
	private boolean tmp_isopen = true;
	
	//初始化区
	ImageView splashimgv;
	
	/**
	 * Kept as a field so onDestroy can recycle it.
	 */
	Bitmap mBitmap_load;
	//延时打开的定时器，退出时取消
	private Handler mHandler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		//取消窗口顶部的标题栏
     	requestWindowFeature(Window.FEATURE_NO_TITLE); 
     	       
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// mkdir creates only the last directory in the path, so the parent must already exist.
		File f = new File(((pubapplication)getApplication()).PIC_TEMP_PATH);
		if (!f.exists())
			f.mkdir();
		
		// onInit runs on the main thread 50 ms later, after onCreate has returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onInit();
			}
		}, 50); 
		
		//启动后再调用定位功能
		((pubapplication)getApplication()).readlocationclient();
		
	}
	
	private void onInit(){
		final RelativeLayout flay_splashmain = (RelativeLayout) findViewById(R.id.flay_splashmain);
		ImageView splash_more = (ImageView) findViewById(R.id.splash_more);
		splash_more.setVisibility(View.GONE);		
		splash_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openwindow();
			}
		});
		
		((pubapplication)getApplication()).checktablecolumn(); //先检测表中字段是否正常
		
		splashimgv = (ImageView) findViewById(R.id.splash_imgv);
		
		// 返回值格式：[背景颜色;]启动图片路径
		String c_loginpic = ((pubapplication)this.getApplication()).UpdateSQLVersion(
				"","","","","","");
        if (c_loginpic.length() != 0) {
        	String c_logincolor = "";
        	// The test is "> 0", so a string that starts with ";" is not split and the whole
        	// string is used as the path. For "#FF0000;/sdcard/a.jpg", the color is "#FF0000" and
        	// the path is "/sdcard/a.jpg".
        	if (c_loginpic.indexOf(";") > 0) {
	        	c_logincolor = c_loginpic.substring(0,c_loginpic.indexOf(";"));
	        	c_loginpic = c_loginpic.substring(c_loginpic.indexOf(";")+1);
        	}
        	
        	if (c_logincolor.length() > 1) {
        		flay_splashmain.setBackgroundColor(Color.parseColor(c_logincolor));
			}
        	
        	try {
        		// Made visible before decoding, so the button stays shown even when the fallback
        		// image is used.
        		splash_more.setVisibility(View.VISIBLE);
        		
        		mBitmap_load = BitmapFactory.decodeFile(c_loginpic,null);
        		//图片不存在或不可读时用默认图片
        		if (mBitmap_load == null) throw new FileNotFoundException(c_loginpic);
        		splashimgv.setImageBitmap(mBitmap_load);
        		
        		SPLASH_DISPLAY_LENGTH = 8000;
			} catch (Exception e) {
				splashimgv.setImageDrawable(getResources().getDrawable(R.drawable.ixvevio_splash));
			}
            
        } else {
        	// With no configured image the bundled picture shows and the 1000 ms default stays in
        	// force.
        	splashimgv.setImageDrawable(getResources().getDrawable(R.drawable.ixvevio_splash));
        	
        }
		
		//正常跳转		
		showsplash();
		
	}
	
	private void showsplash(){
		//设置SPLASH_DISPLAY_LENGTH时间后打开
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openwindow();
			}
		}, SPLASH_DISPLAY_LENGTH);         
	}
	
	private void openwindow(){
		//打开主列表界面（只打开一次）
		if (tmp_isopen) {
			tmp_isopen = false;
			Intent mainIntent = new Intent();
			
			// Both coordinates must be non-empty to take the located branch.
			if (((pubapplication)getApplication()).c_pub_cur_lat.length()>0
					&& ((pubapplication)getApplication()).c_pub_cur_lng.length()>0){
				//已定位
				readzbtocity(((pubapplication)getApplication()).c_pub_cur_lat, 
						((pubapplication)getApplication()).c_pub_cur_lng);
				
				mainIntent.setClass(splash.this, listmain.class);
				
				Bundle bundle = new Bundle();
		    	bundle.putString("c_areano", c_cur_dwarea);
		    	bundle.putString("c_areaname", c_cur_dwareaname);
		    	// The strings are parsed with Float.valueOf before being stored as doubles;
		    	// non-numeric text throws NumberFormatException.
		    	bundle.putDouble("c_cur_lat", 
		    			Float.valueOf(((pubapplication)getApplication()).c_pub_cur_lat).floatValue());
		    	bundle.putDouble("c_cur_lng", 
		    			Float.valueOf(((pubapplication)getApplication()).c_pub_cur_lng).floatValue());
		    	bundle.putInt("c_lb", 1);
		    	mainIntent.putExtras(bundle);
				
			} else {
				//没有定位			
				mainIntent.setClass(splash.this, listmain.class);
				
				Bundle bundle = new Bundle();
		    	// Fixed fallback area and coordinates; c_lb 2 tells listmain these are defaults,
		    	// versus 1 for a located position.
		    	bundle.putString("c_areano", "4001");
		    	bundle.putString("c_areaname", "北京");
		    	bundle.putDouble("c_cur_lat", 39.906032805626275);
		    	bundle.putDouble("c_cur_lng", 116.39765739440918);
		    	bundle.putInt("c_lb", 2); //定位失败取默认城市数据
		    	mainIntent.putExtras(bundle);	    		
				
			}
	    	    	
			splash.this.startActivity(mainIntent);
			// Finishing here means pressing back in listmain does not return to the splash screen.
			splash.this.finish();
			
		}
		
	}
	 
	private void readzbtocity(String c_cur_dwlat, String c_cur_dwlng){
		
		//读取当前城市及城市编号
		String tmp_area = ((pubapplication)getApplication()).readmapzbtoarea(c_cur_dwlat, c_cur_dwlng);
		
		if (tmp_area.indexOf("@$@")>=0) {
			
			c_cur_dwarea = tmp_area.substring(0,tmp_area.indexOf("@$@"));
			c_cur_dwareaname = tmp_area.substring(tmp_area.indexOf("@$@")+3);
			((pubapplication)getApplication()).c_pub_cur_area = c_cur_dwarea;
			((pubapplication)getApplication()).c_pub_cur_areaname = c_cur_dwareaname;
			
		}
		
	}
	
	  
	/**
	 * Passing null drops every pending runnable, both the 50 ms onInit and the delayed openwindow,
	 * so leaving early never starts listmain.
	 */
	protected void onDestroy() {
		//取消未到时的跳转
		mHandler.removeCallbacksAndMessages(null);
		//释放图片资源
		if (mBitmap_load != null && !mBitmap_load.isRecycled()) {
			mBitmap_load.recycle();
			mBitmap_load = null;
			System.gc(); //提醒系统及时回收
		}
		
		super.onDestroy();
	}
	
}
