/*
 * Lists ticketed sights near the coordinates passed in the extras. readlistdata fetches them
 * synchronously in onCreate into list_data, and a SimpleAdapter shows each name and price. A tap
 * opens shopinfo with the item's fields plus its distance from the given point. onCreate also
 * registers MyReceiver and starts XCBackService. The receiver is unregistered in onDestroy and
 * shows a dialog when a broadcast carries c_send_sort 1.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//主列表：当前城市坐标附近的门票景点
public class listmain extends Activity {
	private String c_areaname = "";
	private double c_cur_lat = 0;
	private double c_cur_lng = 0;
	List<Map<String, String>> list_data = new ArrayList<Map<String, String>>();
	MyReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listmain);
		pubapplication.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		c_areaname = bundle.getString("c_areaname");
		c_cur_lat = bundle.getDouble("c_cur_lat");
		c_cur_lng = bundle.getDouble("c_cur_lng");
		((TextView) findViewById(R.id.txt_listmain_area)).setText(c_areaname);
		
		ListView list_listmain = (ListView) findViewById(R.id.list_listmain);
		// Filled before setAdapter, so the adapter starts with the complete list. A failure leaves
		// the list empty after a toast.
		readlistdata();
		list_listmain.setAdapter(new SimpleAdapter(this, list_data, R.layout.listmain_item,
				new String[] {"c_name", "c_showprice"}, new int[] {R.id.txt_listmain_item_name, R.id.txt_listmain_item_price}));
		list_listmain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openshopinfo(list_data.get(position));
			}
		});
		
		//检查新版本
		receiver = new MyReceiver();
		// Registered before the service starts, so it is already listening when the service runs.
		registerReceiver(receiver, new IntentFilter("android.intent.action.xcbackservice"));
		((pubapplication) getApplication()).i_pub_back_upflag = 2;
		startService(new Intent(this, XCBackService.class));
	}
	
	//读取附近的门票景点(c_lb 2)
	private void readlistdata() {
		if (!((pubapplication) getApplication()).isNetworkAvailable()) {
			((pubapplication) getApplication()).showpubToast(getResources().getString(R.string.net_message));
			return;
		}
		try {
			Element root = ((pubapplication) getApplication()).readwebxml(XCDetailListMap.c_domain + "map/webmapdate.asp",
					"c_lb=2&c_lat=" + c_cur_lat + "&c_lng=" + c_cur_lng);
			NodeList lists = root.getElementsByTagName("lists");
			for (int i = 0; i < lists.getLength(); i++) {
				Element e = (Element) lists.item(i);
				Map<String, String> item = new HashMap<String, String>();
				// These keys are the ones openshopinfo reads back when an item is tapped.
				for (String tmp_tag : new String[] {"c_name", "c_pic", "c_xj", "c_price", "c_lx", "c_add", "c_tel", "c_lat", "c_lng"}) {
					item.put(tmp_tag, pubapplication.xmltext(e, tmp_tag));
				}
				// c_showprice exists only for the adapter; a c_price of 60 shows as ￥60.
				item.put("c_showprice", "￥" + item.get("c_price"));
				list_data.add(item);
			}
		} catch (Exception e) {
			((pubapplication) getApplication()).showpubToast(getResources().getString(R.string.net_message));
		}
	}
	
	private void openshopinfo(Map<String, String> item) {
		//距离(米)，坐标不明时为-1
		String c_dist = "-1";
		// A missing or non-numeric coordinate makes parseDouble throw, which leaves the distance
		// at -1.
		try {
			float[] tmp_dist = new float[1];
			// distanceBetween writes the distance in metres into tmp_dist[0]; a value of 1234.6 is
			// rounded to 1235.
			Location.distanceBetween(c_cur_lat, c_cur_lng, Double.parseDouble(item.get("c_lat")),
					Double.parseDouble(item.get("c_lng")), tmp_dist);
			c_dist = String.valueOf(Math.round(tmp_dist[0]));
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, shopinfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("c_m_title", item.get("c_name"));
		bundle.putString("c_m_pic", item.get("c_pic"));
		bundle.putString("c_m_star", item.get("c_xj"));
		bundle.putString("c_m_price", item.get("c_price"));
		bundle.putString("c_m_service", item.get("c_lx"));
		bundle.putString("c_m_add", item.get("c_add"));
		bundle.putString("c_m_tel", item.get("c_tel"));
		bundle.putString("c_m_dist", c_dist);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	//新版本提示
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other c_send_sort values are ignored. The dialog uses listmain.this because it needs
			// an Activity context.
			if ("1".equals(intent.getStringExtra("c_send_sort"))) {
				((pubapplication) getApplication()).showpubDialog(listmain.this, intent.getStringExtra("c_send_text"));
			}
		}
	}
}
