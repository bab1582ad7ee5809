/*
 * Shows a list screen of one user's records, loaded through the shared application object into a
 * ListMasterAdapter, with a progress overlay stacked over the list area. onCreate reads the launch
 * extras, hides header controls the screen does not use, and wires the return, refresh and
 * recommendation buttons, then loads the list through refreshlistview. Tapping a row attaches
 * delete and forward-to-travel-notes handlers to that row's icons; each handler asks for
 * confirmation in a dialog and acts only when the signed-in user owns the row. closeloadshowpar
 * shows the overlay at once or hides it after a delay, and refreshlistview always hides it when it
 * finishes.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XCMasterMyList extends Activity implements OnItemClickListener {
	ListMasterAdapter adapter;
	ListView mListView;
	TextView mlistTitle;
	ImageView mstationGrade;
	// 父窗体传来的参数...
	private String c_afferent_userno = "";
	private int c_afferent_sort = 1;
	private String c_afferent_title = "";
	private int c_afferent_model = 1; // 启动模式

	/**
	 * Progress overlay inflated in onCreate and added over the list container. It must exist
	 * before refreshlistview or closeloadshowpar runs, because both set its visibility without a
	 * null check.
	 */
	private View loadshowFramelayout = null;
	private RelativeLayout listyj_RLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xcmasterlist);
		pubapplication.getInstance().addActivity(this);
		// The launching intent must carry extras, because bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		this.c_afferent_userno = bundle.getString("c_m_userno"); // 用户编号
		this.c_afferent_sort = bundle.getInt("c_m_sort"); // 当前子菜单序号
		this.c_afferent_title = bundle.getString("c_m_title"); // 当前子菜单显示文字
		this.c_afferent_model = bundle.getInt("c_m_model"); // 启动模式
		// 初始化进度画面...
		loadshowFramelayout = super.getLayoutInflater().inflate(
				R.layout.loadshow, null);
		// The overlay is added to fill the whole container and is then hidden, so it only appears
		// when closeloadshowpar(true) shows it.
		listyj_RLayout = (RelativeLayout) findViewById(R.id.listyj_RLayout);
		listyj_RLayout.addView(loadshowFramelayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		loadshowFramelayout.setVisibility(View.GONE);

		// 头部标题栏部分
		TextView txt_main;
		// 左侧标签不显示
		txt_main = (TextView) findViewById(R.id.txt_xcmasterlist_top_left);
		txt_main.setVisibility(View.GONE);
		// 头部标题赋值
		mlistTitle = (TextView) findViewById(R.id.txt_xcmasterlist_listTitle);
		mlistTitle.setText(this.c_afferent_title);
		mlistTitle.setVisibility(View.VISIBLE);

		txt_main = (TextView) findViewById(R.id.txt_xcmasterlist_top_right);
		txt_main.setVisibility(View.GONE);
		Button mbtn_temp = (Button) findViewById(R.id.img_xcmasterlist_top_lc);
		mbtn_temp.setVisibility(View.GONE);
		mbtn_temp = (Button) findViewById(R.id.img_xcmasterlist_top_sj);
		mbtn_temp.setVisibility(View.GONE);

		Button btn_xcmasterlist_return = (Button) findViewById(R.id.btn_xcmasterlist_return);
		btn_xcmasterlist_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				XCMasterMyList.this.finish();
			}
		});
		Button img_m_list_refresh = (Button) findViewById(R.id.img_m_list_refresh);
		img_m_list_refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The overlay is shown first and the reload is posted 50 ms later on the same UI
				// thread. The click returns before the reload starts, which gives the overlay a
				// chance to be drawn.
				closeloadshowpar(true);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshlistview(c_afferent_userno);
					}
				}, 50);
			}
		});
		Button btn_xcmasterlist_tuijian = (Button) findViewById(R.id.btn_xcmasterlist_tuijian);
		btn_xcmasterlist_tuijian.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The web page opens only when a network is available; otherwise only a toast
				// appears. The overlay shown here is hidden again by closeloadshowpar(false) after
				// 1000 ms, once the web screen has been started.
				if (((pubapplication) XCMasterMyList.this.getApplication())
						.isNetworkAvailable()) {
					closeloadshowpar(true);
					// 打开推荐网页...
					Intent intent = new Intent();
					intent.setClass(XCMasterMyList.this, coopwebmain.class);
					Bundle bundle = new Bundle();
					// c_zoom 0 means the page does not support zoom, as its comment says; c_share
					// and c_cur_url are passed to the web screen unchanged.
					bundle.putInt("c_zoom", 0); // 网页是否支持缩放
					bundle.putInt("c_share", 1);
					bundle.putString("c_cur_url", "http://m.menpiao.example/");
					intent.putExtras(bundle);
					XCMasterMyList.this.startActivity(intent);
					closeloadshowpar(false);
				} else {
					((pubapplication) XCMasterMyList.this.getApplication())
							.showpubToast(getResources().getString(
									R.string.net_message));
				}
			}
		});
		mListView = (ListView) findViewById(R.id.searchList);
		// The adapter receives the list view, the overlay and the signed-in user name as they are
		// at creation time, so a later sign-in does not change what it was given.
		this.adapter = new ListMasterAdapter(null, XCMasterMyList.this,
				mListView,
				null, loadshowFramelayout,
				((pubapplication) getApplication()).c_pub_cur_user
		);
		mListView.setAdapter(this.adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap whose position equals the adapter count falls past the last data item, so
				// it is ignored.
				if (position != XCMasterMyList.this.adapter.getCount()) {
					// 点击数据项...
					final ListViewModel model = (ListViewModel) XCMasterMyList.this.adapter
							.getItem(position); // 获取列表选中数据
					String cid = model.list_model_id;
					// The id must parse as an integer; otherwise parseInt throws
					// NumberFormatException. Rows with ids of 0 or below, such as "0" or "-5", get
					// no icon handlers.
					if (Integer.parseInt(cid) > 0) {
						// The handlers are set on icons inside the tapped row view, so they exist
						// only after that row has been tapped at least once.
						ImageView img_m_listyj_del = (ImageView) view
								.findViewById(R.id.img_m_xcmasterlist_del);
						img_m_listyj_del.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Dialog dialog = new AlertDialog.Builder(
										XCMasterMyList.this)
										.setTitle(R.string.hint_title)
										.setMessage(R.string.btn_delhint)
										.setPositiveButton(
												R.string.ok_btn,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// After confirmation the checks run in order: signed
														// in (user name not empty), owner matches the
														// signed-in user ignoring case, Wi-Fi connected,
														// then delete. Each failed step shows its own toast
														// or dialog.
														if (((pubapplication) XCMasterMyList.this
																.getApplication()).c_pub_cur_user
																.length() != 0) {
															if (model.list_model_user
																	.equalsIgnoreCase(((pubapplication) XCMasterMyList.this
																			.getApplication()).c_pub_cur_user)) {
																if (((pubapplication) XCMasterMyList.this
																		.getApplication())
																		.isNetworkWifi()) {
																	try {
																		if (((pubapplication) XCMasterMyList.this
																				.getApplication())
																				.delwebmasterdata(
																						model.list_model_user,
																						model.list_model_id)) { // 删除行程记录...
																			// A successful delete reloads the whole list, rather
																			// than removing just the one row from the adapter.
																			refreshlistview(c_afferent_userno);
																		} else {
																			((pubapplication) XCMasterMyList.this
																					.getApplication())
																					.showpubToast("对不起，行程数据删除失败！");
																		}
																	} catch (Exception e) {
																		((pubapplication) XCMasterMyList.this
																				.getApplication())
																				.showpubToast("对不起，网络错误无法删除！");
																	}
																} else {
																	((pubapplication) XCMasterMyList.this
																			.getApplication())
																			.showpubToast("对不起，网络错误无法删除！");
																}
															} else {
																((pubapplication) XCMasterMyList.this
																		.getApplication())
																		.showpubToast("对不起，您不能删除别人的行程！");
															}
														} else {
															((pubapplication) XCMasterMyList.this
																	.getApplication())
																	.showpubDialog(
																			XCMasterMyList.this,
																			"对不起，您还没有登陆！");
														}
													}
												})
										.setNegativeButton(
												R.string.no_btn,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														/* User clicked Cancel */
													}
												}).create();
								dialog.show();
							}
						});
						// 行程数据转发至游记中...
						ImageView img_m_xcmasterlist_fx = (ImageView) view
								.findViewById(R.id.img_m_xcmasterlist_fx);
						img_m_xcmasterlist_fx
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// 判断是不是自己的行程，是在可以操作...
										if (((pubapplication) XCMasterMyList.this
												.getApplication()).c_pub_cur_user
												.equalsIgnoreCase(model.list_model_user)) {
											Dialog dialog = new AlertDialog.Builder(
													XCMasterMyList.this)
													.setTitle(R.string.hint_title)
													.setMessage(
															R.string.btn_zfyjhint)
													.setPositiveButton(
															R.string.ok_btn,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	try {
																		// A false result and a thrown exception both end in
																		// the same failure toast, so the user cannot tell
																		// the two apart.
																		if (((pubapplication) XCMasterMyList.this
																				.getApplication())
																				.savewebyjdata(
																						"1",
																						((pubapplication) XCMasterMyList.this
																								.getApplication()).c_pub_cur_user,
																						model.list_model_id)) {
																			((pubapplication) XCMasterMyList.this
																					.getApplication())
																					.showpubToast("对不起，生成游记成功！");
																		} else {
																			((pubapplication) XCMasterMyList.this
																					.getApplication())
																					.showpubToast("对不起，生成游记失败！");
																		}
																	} catch (Exception e) {
																		((pubapplication) XCMasterMyList.this
																				.getApplication())
																				.showpubToast("对不起，生成游记失败！");
																	}
																}
															})
													.setNegativeButton(
															R.string.no_btn,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	/*
																	 * User
																	 * clicked
																	 * Cancel
																	 */
																}
															}).create();
											dialog.show();
										} else {
											((pubapplication) XCMasterMyList.this
													.getApplication())
													.showpubToast("对不起，该行程不是您的，不能转发至游记！");
										}
									}
								});
					}
				}
			}
		});
		// The first load runs directly in onCreate. refreshlistview hides the overlay when it
		// ends, and the runnable below hides it once more after 2000 ms.
		refreshlistview(c_afferent_userno);
		// 关闭进度画面...
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadshowFramelayout.setVisibility(View.GONE);
			}
		}, 2000);
		// 判断用户背景
		if (((pubapplication) getApplication()).c_pub_cur_mrbg.length() != 0) {
			if (((pubapplication) getApplication()).c_pub_cur_mrbg.equals("1")) {
				mListView.setBackgroundResource(R.drawable.btm_tmbj);
			} else {
				if (((pubapplication) getApplication()).c_pub_cur_mrbg
						.equals("2")) {
					mListView.setBackgroundResource(R.drawable.repeat_03_bg);
				} else {
					if (((pubapplication) getApplication()).c_pub_cur_mrbg
							.equals("3")) {
						mListView.setBackgroundResource(R.drawable.repeat_04_bg);
					} else {
						if (((pubapplication) getApplication()).c_pub_cur_mrbg
								.equals("4")) {
							mListView
									.setBackgroundResource(R.drawable.repeat_05_bg);
						} else {
							if (((pubapplication) getApplication()).c_pub_cur_mrbg
									.equals("5")) {
								mListView
										.setBackgroundResource(R.drawable.repeat_06_bg);
							} else {
								if (((pubapplication) getApplication()).c_pub_cur_mrbg
										.equals("6")) {
									mListView
											.setBackgroundResource(R.drawable.repeat_07_bg);
								} else {
									// Drawable.createFromPath returns null when the file cannot be
									// decoded, and then the background is cleared.
									Drawable bgpic = Drawable
											.createFromPath(((pubapplication) getApplication()).c_pub_cur_mrbg);
									mListView.setBackgroundDrawable(bgpic);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The adapter is cleared first, so with no network, or after a failed read, the list shows
	 * empty rather than keeping its old rows.
	 */
	private void refreshlistview(String tmp_user) {
		adapter.clean();
		if (((pubapplication) getApplication()).isNetworkAvailable()) {
			// Without Wi-Fi the screen shows a warning but still loads over the available
			// connection.
			if (!((pubapplication) getApplication()).isNetworkWifi()) {
				((pubapplication) getApplication()).showpubToast(getResources()
						.getString(R.string.net_wifimessage));
			}
			// 调用XML数据处理函数...
			try {
				((pubapplication) getApplication()).readwebdataxml(
						c_afferent_sort,
						1,
						tmp_user,
						"20",
						"1",
						adapter);
			} catch (Exception e) {
				e.printStackTrace();
				((pubapplication) getApplication()).showpubToast(getResources()
						.getString(R.string.net_message));
			}
		}
		// The adapter is notified and the overlay hidden on every path, including offline and
		// failure, so the progress screen never stays up after a refresh.
		adapter.notifyDataSetChanged();
		loadshowFramelayout.setVisibility(View.GONE);

	}

	/**
	 * true shows the overlay at once; false hides it 1000 ms later through a posted runnable.
	 */
	private void closeloadshowpar(boolean b_flag) {
		if (b_flag) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		} else {
			// 关闭进度画面...
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadshowFramelayout.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	@Override
	protected void onDestroy() {
		// Calls the adapter's static listrecycleMemory(1) on destroy and clears mstationGrade
		// before the framework tears the activity down.
		ListMasterAdapter.listrecycleMemory(1);
		mstationGrade = null;
		super.onDestroy();
	}

}
