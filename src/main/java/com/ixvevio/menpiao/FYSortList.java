/*
 * Shows the fee categories from a string-array resource, displaying only the name after the "@$@"
 * separator. A tap stores both the code and the name of the tapped entry, then returns RESULT_OK
 * to the caller.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

//费用分类选择，结果写入 "Text" 的 fysortid、fysortname
public class FYSortList extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fysortlist);
		pubapplication.getInstance().addActivity(this);
		
		//每项为 "编号@$@名称"
		final String[] tmp_items = getResources().getStringArray(R.array.fysort_list);
		String[] tmp_names = new String[tmp_items.length];
		for (int i = 0; i < tmp_items.length; i++) {
			// Adding 3 skips the three-character separator, so "03@$@Hotel" shows as "Hotel".
			// Every entry must contain the separator.
			tmp_names[i] = tmp_items[i].substring(tmp_items[i].indexOf("@$@") + 3);
		}
		ListView list_fysort = (ListView) findViewById(R.id.list_fysort);
		list_fysort.setAdapter(new ArrayAdapter<String>(this, R.layout.city_list_item_3, R.id.txt_list_item_3, tmp_names));
		list_fysort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes tmp_items directly because tmp_names was built from it in
				// the same order. The text before the separator becomes fysortid.
				getSharedPreferences("Text", MODE_PRIVATE).edit()
					.putString("fysortid", tmp_items[position].substring(0, tmp_items[position].indexOf("@$@")))
					.putString("fysortname", tmp_items[position].substring(tmp_items[position].indexOf("@$@") + 3))
					.commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
