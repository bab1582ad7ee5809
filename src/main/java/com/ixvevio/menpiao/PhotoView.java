/*
 * Shows one picture full screen from the c_pic extra and closes when it is tapped. A network
 * picture goes through ImageManager2, shrunk to fit within 800x800. A local file is decoded at
 * full size into mBitmap, which onDestroy recycles.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

//查看图片：本地路径直接显示，网络图片通过ImageManager2
public class PhotoView extends Activity {
	/**
	 * Set only on the local-file path. Network bitmaps belong to ImageManager2's shared cache and
	 * are not recycled here.
	 */
	Bitmap mBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);
		pubapplication.getInstance().addActivity(this);
		
		// The intent must carry extras that include c_pic.
		String c_pic = getIntent().getExtras().getString("c_pic");
		ImageView img_photoview_pic = (ImageView) findViewById(R.id.img_photoview_pic);
		if (c_pic.startsWith("http://") || c_pic.startsWith("https://")) {
			img_photoview_pic.setImageResource(R.drawable.loading);
			ImageManager2.from(this).displayImage(img_photoview_pic, c_pic, R.drawable.no_pic, 800, 800, 0);
		} else {
			mBitmap = BitmapFactory.decodeFile(c_pic);
			if (mBitmap != null) {
				img_photoview_pic.setImageBitmap(mBitmap);
			} else {
				img_photoview_pic.setImageResource(R.drawable.no_pic);
			}
		}
		//点击关闭
		img_photoview_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
