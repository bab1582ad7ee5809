/*
 * Creates a local trip from the typed title. The row is stamped with the current user, the date
 * from GetNowDate(2) and the current coordinates, plus the isoff, isopen and izwtj flags passed in
 * the extras. A successful insert makes the new row the application's current trip and returns
 * RESULT_OK. A failed insert keeps the screen open with an error toast.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

//新建本地行程(c_xc_m_mode 1)，并设为当前行程
public class XCMasterAdd extends Activity {
	/**
	 * These defaults are replaced in onCreate by the extras; a key absent there becomes null.
	 */
	private String c_xc_m_isoff = "1";
	private String c_xc_m_isopen = "1";
	private String c_xc_m_iszwtj = "0";
	EditText txt_xcmasteradd_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xcmasteradd);
		pubapplication.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		c_xc_m_isoff = bundle.getString("c_xc_m_isoff");
		c_xc_m_isopen = bundle.getString("c_xc_m_isopen");
		c_xc_m_iszwtj = bundle.getString("c_xc_m_iszwtj");
		
		txt_xcmasteradd_title = (EditText) findViewById(R.id.txt_xcmasteradd_title);
		Button btn_xcmasteradd_save = (Button) findViewById(R.id.btn_xcmasteradd_save);
		btn_xcmasteradd_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savelocalmaster();
			}
		});
		Button btn_xcmasteradd_return = (Button) findViewById(R.id.btn_xcmasteradd_return);
		btn_xcmasteradd_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void savelocalmaster() {
		pubapplication app = (pubapplication) getApplication();
		String tmp_title = txt_xcmasteradd_title.getText().toString().trim();
		if (tmp_title.length() == 0) {
			app.showpubToast("请输入行程名称！");
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("vno", app.c_pub_cur_user);
		cv.put("vname", tmp_title);
		cv.put("dstartdate", app.GetNowDate(2));
		cv.put("vstartlat", app.c_pub_cur_lat);
		cv.put("vstartlng", app.c_pub_cur_lng);
		cv.put("isoff", c_xc_m_isoff);
		cv.put("isopen", c_xc_m_isopen);
		cv.put("izwtj", c_xc_m_iszwtj);
		// Opening through SQLiteHelper runs onCreate on a new database, which also adds izwtj
		// through addcolumns before the insert.
		SQLiteDatabase db = new SQLiteHelper(this).getWritableDatabase();
		long tmp_id = db.insert("ixvevio_XCmaster", null, cv);
		db.close();
		// insert returns -1 on failure. Otherwise it returns the new autoid, which starts at 2
		// because SQLiteHelper seeds the sequence at 1.
		if (tmp_id > 0) {
			app.c_pub_cur_xcid = String.valueOf(tmp_id);
			app.c_pub_cur_xctitle = tmp_title;
			app.savecuruser();
			app.showpubToast("行程创建成功！");
			setResult(RESULT_OK);
			finish();
		} else {
			app.showpubToast("对不起，行程创建失败！");
		}
	}
}
