/*
 * Runs a nearby-user search with the sort code, coordinates and c_m_gl value from the intent
 * extras. Each returned user is listed by name with the distance in metres. A tap stores that
 * user's id and returns RESULT_OK. The request runs in onCreate before the list is set up, so the
 * screen opens with either the results or an error hint.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

//搜索坐标附近某类用户(c_m_sort)，选中的用户写入 "Text" 的 userid
public class UserSearchList extends Activity {
	private String c_search_url = "http://mob.tripsite.example/user/usersearch.asp";
	/**
	 * list_user and list_name are filled together, so displayed name i belongs to the id at index
	 * i.
	 */
	List<String> list_user = new ArrayList<String>();
	List<String> list_name = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersearchlist);
		pubapplication.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		TextView txt_usersearch_hint = (TextView) findViewById(R.id.txt_usersearch_hint);
		try {
			// c_m_sort must have been put as an int and the other three extras as strings. A
			// missing string is sent as the text null.
			Element root = ((pubapplication) getApplication()).readwebxml(c_search_url, "c_sort=" + bundle.getInt("c_m_sort")
					+ "&c_lat=" + bundle.getString("c_m_lat") + "&c_lng=" + bundle.getString("c_m_lng")
					+ "&c_gl=" + bundle.getString("c_m_gl"));
			NodeList lists = root.getElementsByTagName("lists");
			for (int i = 0; i < lists.getLength(); i++) {
				Element e = (Element) lists.item(i);
				list_user.add(pubapplication.xmltext(e, "c_user"));
				list_name.add(pubapplication.xmltext(e, "c_name") + "  " + pubapplication.xmltext(e, "c_dist") + "米");
			}
			// An empty result and a failure show different hints; in both cases the list stays
			// empty.
			txt_usersearch_hint.setText(lists.getLength() == 0 ? "附近没有找到相关的人！" : "请选择附近的人：");
		} catch (Exception e) {
			txt_usersearch_hint.setText(getResources().getString(R.string.net_message));
		}
		ListView list_usersearch = (ListView) findViewById(R.id.list_usersearch);
		list_usersearch.setAdapter(new ArrayAdapter<String>(this, R.layout.city_list_item_3, R.id.txt_list_item_3, list_name));
		list_usersearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// commit writes synchronously, so userid is already stored when the caller gets
				// the result.
				getSharedPreferences("Text", MODE_PRIVATE).edit().putString("userid", list_user.get(position)).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
