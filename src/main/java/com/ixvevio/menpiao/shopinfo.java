/*
 * Shows the detail page for one shop, built only from string extras in the launching Intent.
 * onCreate fills each view from those extras. The back image finishes the activity, and tapping
 * the phone line opens the system dialer. The scroll view's background is picked from the
 * application-wide c_pub_cur_mrbg setting. readstardata turns the rating string into a Chinese
 * star label.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class shopinfo extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {    
    	//取消窗口顶部的标题栏
     	requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.shopinfo);
        
        pubapplication.getInstance().addActivity(this);
        
        //填充数据		
		// Every key read below must be present in the extras. c_m_pic, c_m_star and c_m_dist are
		// dereferenced with no null check.
		Bundle bundle = this.getIntent().getExtras();
		
		String c_m_title = bundle.getString("c_m_title");
		final String c_m_pic = bundle.getString("c_m_pic");
		String c_m_star = bundle.getString("c_m_star");		
		String c_m_price = bundle.getString("c_m_price");
		String c_m_service = bundle.getString("c_m_service");
		String c_m_add = bundle.getString("c_m_add");
		// Declared final so the anonymous dialer click listener below can capture it.
		final String c_m_tel = bundle.getString("c_m_tel");
		String c_m_dist = bundle.getString("c_m_dist");
		
		ImageView img_shopinfo_return = (ImageView) this.findViewById(R.id.img_shopinfo_return);
		img_shopinfo_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txt_shopinfo_title = (TextView) this.findViewById(R.id.txt_shopinfo_title);
		txt_shopinfo_title.setText(c_m_title);
		
		ImageView img_shopinfo_pic = (ImageView) this.findViewById(R.id.img_shopinfo_pic);
		// An empty picture string leaves whatever image the layout defines. Otherwise the loading
		// drawable shows at once, and the URL, with R.drawable.no_pic as a fallback, is handed to
		// ImageManager2 to display in this view.
		if (c_m_pic.length() > 0) {
			img_shopinfo_pic.setImageResource(R.drawable.loading);
			
			//缩略图
			ImageManager2.from(this).displayImage(img_shopinfo_pic, c_m_pic, R.drawable.no_pic, 120, 80,
					0, 1);
			
		}
		
		TextView txt_shopinfo_star = (TextView) this.findViewById(R.id.txt_shopinfo_star);
		txt_shopinfo_star.setText(readstardata(c_m_star));
		
		TextView txt_shopinfo_price = (TextView) this.findViewById(R.id.txt_shopinfo_price);
		txt_shopinfo_price.setText("人均：￥"+c_m_price);
		
		TextView txt_shopinfo_service = (TextView) this.findViewById(R.id.txt_shopinfo_service);
		txt_shopinfo_service.setText(c_m_service);
		
		TextView txt_shopinfo_address = (TextView) this.findViewById(R.id.txt_shopinfo_address);
		txt_shopinfo_address.setText("地址："+c_m_add);
		
		TextView txt_shopinfo_dist = (TextView) this.findViewById(R.id.txt_shopinfo_dist);
		// "-1" means no distance is known, so the line is hidden rather than showing "距离当前位置 -1
		// 米". A value such as "350" shows as "距离当前位置 350 米".
		if (c_m_dist.equalsIgnoreCase("-1")) {
			txt_shopinfo_dist.setVisibility(View.GONE);
		} else {
			txt_shopinfo_dist.setText("距离当前位置 "+c_m_dist+" 米");
		}
		
		TextView txt_shopinfo_tel = (TextView) this.findViewById(R.id.txt_shopinfo_tel);
		txt_shopinfo_tel.setText("电话："+c_m_tel);
		txt_shopinfo_tel.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				// 调用系统内置拨号界面
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+c_m_tel));
				startActivity(mIntent);
			}
		});
		
		//根据设置设定相应的背景
    	ScrollView scroll_shopinfo_view = (ScrollView) findViewById(R.id.scroll_shopinfo_view);    	
    	    
		// An empty setting falls back to repeat_01_bg. The strings "1" to "6" pick built-in
		// drawables, and any other value is taken as an image file path.
		if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.length() !=0) {
			//有设置背景
			if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.equals("1")) {
				//默认主背景
				scroll_shopinfo_view.setBackgroundResource(R.drawable.btm_tmbj);
			} else if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.equals("2")) {
				//客户端背景图1
				scroll_shopinfo_view.setBackgroundResource(R.drawable.repeat_03_bg);
			} else if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.equals("3")) {
				//客户端背景图2
				scroll_shopinfo_view.setBackgroundResource(R.drawable.repeat_04_bg);
			} else if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.equals("4")) {
				//客户端背景图3
				scroll_shopinfo_view.setBackgroundResource(R.drawable.repeat_05_bg);
			} else if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.equals("5")) {
				//客户端背景图4
				scroll_shopinfo_view.setBackgroundResource(R.drawable.repeat_06_bg);
			} else if (((pubapplication)this.getApplication()).c_pub_cur_mrbg.equals("6")) {
				//客户端背景图5
				scroll_shopinfo_view.setBackgroundResource(R.drawable.repeat_07_bg);
			} else {
				//自定义背景图片路径
				Drawable bgpic = Drawable.createFromPath(
						((pubapplication)this.getApplication()).c_pub_cur_mrbg); 
				
				// Drawable.createFromPath returns null when the file cannot be decoded, and
				// passing null here leaves the view with no background.
				scroll_shopinfo_view.setBackgroundDrawable(bgpic);
				
			}
		}else{
			//无设置背景，设为默认客户端背景图				
			scroll_shopinfo_view.setBackgroundResource(R.drawable.repeat_01_bg);
		}
        
    }
	
	/**
	 * Matches the exact one-decimal strings "0.0" to "5.0" in 0.5 steps, ignoring case. Any other
	 * text, such as "4" or "3.7", keeps the default "三星半", the same label "3.5" gets. A null
	 * argument throws on the first comparison.
	 */
	private String readstardata(String tmp_star){
		String return_star = "三星半";
		if (tmp_star.equalsIgnoreCase("5.0")) {
			return_star = "五星";
		} else if (tmp_star.equalsIgnoreCase("4.5")) {
			return_star = "四星半";
		} else if (tmp_star.equalsIgnoreCase("4.0")) {
			return_star = "四星";
		} else if (tmp_star.equalsIgnoreCase("3.5")) {
			return_star = "三星半";
		} else if (tmp_star.equalsIgnoreCase("3.0")) {
			return_star = "三星";
		} else if (tmp_star.equalsIgnoreCase("2.5")) {
			return_star = "二星半";
		} else if (tmp_star.equalsIgnoreCase("2.0")) {
			return_star = "二星";
		} else if (tmp_star.equalsIgnoreCase("1.5")) {
			return_star = "一星半";
		} else if (tmp_star.equalsIgnoreCase("1.0")) {
			return_star = "一星";
		}else if (tmp_star.equalsIgnoreCase("0.5")) {
			return_star = "半星";
		}else if (tmp_star.equalsIgnoreCase("0.0")) {
			return_star = "无星";
		}
		return return_star;
	}
	
	/**
	 * Only delegates to the superclass; the activity keeps no resources of its own to release.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
