/*
 * Shows the signed-in user's locally stored trips from the ixvevio_XCmaster table in a list, and
 * drives adding, deleting and uploading them. onCreate wires the buttons, the sliding drawer and
 * the list, then calls refreshlistview, which reads rows into the adapter through readsqldataxml
 * and, through checkwifiuploadfile, reveals an upload hint when unpushed detail rows exist.
 * Tapping that hint or accepting checkuploaddialog runs startbackservice, which registers
 * MyReceiver and starts XCBackService; the broadcast received later ends in uploadfinishshow. A
 * shared loading overlay is shown and hidden through closeloadshowpar, and the field
 * c_cur_isBService tells delayed callbacks whether an upload is running.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

public class XCMasterLocList extends Activity implements
		OnItemClickListener {
	/**
	 * 1 while an upload started by startbackservice is running and 0 after uploadfinishshow; the
	 * 20-second timer in refreshlistview checks it so that it does not hide the progress panels
	 * mid-upload.
	 */
	private int c_cur_isBService = 0;
	/**
	 * Loading overlay inflated from R.layout.loadshow and stacked over the whole root layout;
	 * closeloadshowpar and several delayed runnables toggle it.
	 */
	private View loadshowFramelayout = null;
	FrameLayout FLay_m_user_show;
	FrameLayout FLay_m_hintup_show;
	FrameLayout FLay_xcadd_more;
	TextView txt_user_show;
	private ProgressBar pro_uploading_show;
	private TextView txt_uploading_show;
	private ImageView img_uploading_show;
	/**
	 * Receiver for the upload-finished broadcast, kept in a field so that startbackservice and
	 * onDestroy can unregister the one currently registered.
	 */
	MyReceiver receiver;

	/**
	 * Request code for the XCDetailAdd screen opened from the drawer; onActivityResult matches on
	 * it.
	 */
	private final int RETURN_XCDETAIL_SJ_CODE = 1100;
	ImageView img_list_no_xcdata;
	ImageView mstationGrade;
	LinearLayout Lay_xcmasterloclist_top;
	SlidingDrawer sliding_xcmasterlist;
	ImageView img_xcmasterlist_up;

	ListView mListView;
	ListMasterAdapter adapter;

	/**
	 * Opened with getWritableDatabase, so the same handle serves both the SELECT queries and the
	 * deletes; closed in onDestroy.
	 */
	SQLiteDatabase pub_db_read;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.xcmasterloclist);
		pubapplication.getInstance().addActivity(this);

		// An empty current user means nobody is signed in, so the login screen is started and this
		// activity is finished.
		if (((pubapplication) getApplication()).c_pub_cur_user.length() == 0) {
			Intent mainIntent = new Intent();
			mainIntent.setClass(XCMasterLocList.this, UserLogin.class);
			startActivity(mainIntent);
			finish();
		}

		// 实例化数据库SQLiteHelper对象
		pub_db_read = new SQLiteHelper(this)
				.getWritableDatabase();

		// Inflated with a null parent and then added to loclistyj_RLayout at full width and height
		// so it covers the screen; it starts hidden.
		loadshowFramelayout = super.getLayoutInflater().inflate(
				R.layout.loadshow, null);
		RelativeLayout loclistyj_RLayout = (RelativeLayout) findViewById(R.id.loclistyj_RLayout);
		loclistyj_RLayout.addView(loadshowFramelayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		loadshowFramelayout.setVisibility(View.GONE);

		img_list_no_xcdata = (ImageView) findViewById(R.id.img_list_no_xcdata);
		// The empty-list image doubles as a shortcut to creating a new trip.
		img_list_no_xcdata.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				winxcmasteradd();
			}
		});

		// This screen uses only the title of the shared header; the side labels, the two header
		// buttons and the search button are hidden.
		TextView txt_xcmasterlist_top_left = (TextView) findViewById(R.id.txt_xcmasterlist_top_left);
		txt_xcmasterlist_top_left.setVisibility(View.GONE);

		TextView txt_xcmasterlist_listTitle = (TextView) findViewById(R.id.txt_xcmasterlist_listTitle);
		txt_xcmasterlist_listTitle.setVisibility(View.VISIBLE);

		TextView txt_xcmasterlist_top_right = (TextView) findViewById(R.id.txt_xcmasterlist_top_right);
		txt_xcmasterlist_top_right.setVisibility(View.GONE);
		Button img_xcmasterlist_top_lc = (Button) findViewById(R.id.img_xcmasterlist_top_lc);
		img_xcmasterlist_top_lc.setVisibility(View.GONE);
		Button img_xcmasterlist_top_sj = (Button) findViewById(R.id.img_xcmasterlist_top_sj);
		img_xcmasterlist_top_sj.setVisibility(View.GONE);

		Button img_m_list_search = (Button) findViewById(R.id.img_m_list_search);
		img_m_list_search.setVisibility(View.GONE);

		Button btn_xcmasterloclist_return = (Button) findViewById(R.id.btn_xcmasterloclist_return);
		btn_xcmasterloclist_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 底部刷新
		LinearLayout lay_foot_masterlist_refresh = (LinearLayout) findViewById(R.id.lay_foot_masterlist_refresh);
		// Shows the overlay first and runs the refresh 50 ms later as a separate handler message,
		// so the overlay can be drawn before the database read runs on the UI thread.
		lay_foot_masterlist_refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeloadshowpar(true);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshlistview("");
					}
				}, 50);
			}
		});

		// 推荐网页
		Button btn_xcmasterlist_tuijian = (Button) findViewById(R.id.btn_xcmasterlist_tuijian);
		btn_xcmasterlist_tuijian.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 网络连接判断
				if (((pubapplication) getApplication()).isNetworkAvailable()) {
					closeloadshowpar(true);
					Intent intent = new Intent();
					intent.setClass(XCMasterLocList.this, coopwebmain.class);
					Bundle bundle = new Bundle();
					bundle.putInt("c_zoom", 0);
					bundle.putInt("c_share", 1);
					bundle.putString("c_cur_url", "http://m.travel.example/");

					intent.putExtras(bundle);
					startActivity(intent);
					// Hiding is delayed by 1 s inside closeloadshowpar, so the overlay stays up
					// while the next screen starts.
					closeloadshowpar(false);
				} else {
					((pubapplication) getApplication())
							.showpubToast(getResources().getString(R.string.net_message));
				}

			}
		});

		// 底部添加
		Lay_xcmasterloclist_top = (LinearLayout) findViewById(R.id.Lay_xcmasterloclist_top);
		sliding_xcmasterlist = (SlidingDrawer) findViewById(R.id.sliding_xcmasterlist);
		img_xcmasterlist_up = (ImageView) findViewById(R.id.img_xcmasterlist_up);

		// Opening the drawer is itself the trigger to publish a record: a signed-in user gets
		// XCDetailAdd, filled from the current trip fields held on the application object and
		// started for a result; otherwise the drawer is closed again and the login screen opens.
		sliding_xcmasterlist
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						closeloadshowpar(true);
						if (((pubapplication) getApplication()).c_pub_cur_user
								.length() != 0) {

							Intent mainIntent = new Intent();
							mainIntent.setClass(XCMasterLocList.this,
									XCDetailAdd.class);
							// Both c_xc_m_id and c_id carry the current trip id, and both title
							// keys carry the current trip title; picture and sort start empty and
							// price starts at "0".
							Bundle bundle = new Bundle();
							bundle.putString(
									"c_xc_m_id",
									((pubapplication) getApplication()).c_pub_cur_xcid);
							bundle.putString(
									"c_xc_m_title",
									((pubapplication) getApplication()).c_pub_cur_xctitle);
							bundle.putString(
									"c_id",
									((pubapplication) getApplication()).c_pub_cur_xcid);
							bundle.putString(
									"c_user",
									((pubapplication) getApplication()).c_pub_cur_user);
							bundle.putString(
									"c_username",
									((pubapplication) getApplication()).c_pub_cur_name);
							bundle.putString(
									"c_title",
									((pubapplication) getApplication()).c_pub_cur_xctitle);
							bundle.putString("c_pic", "");
							bundle.putString(
									"c_userpic",
									((pubapplication) getApplication()).c_pub_cur_pic);
							bundle.putString("c_fysort", "");
							bundle.putString("c_fyprice", "0");
							bundle.putInt("c_cur_isweb", 0);
							bundle.putInt("c_cur_mode", 3);

							mainIntent.putExtras(bundle);
							startActivityForResult(mainIntent,
									RETURN_XCDETAIL_SJ_CODE);
							// While the drawer is open the handle shows the up-bar image and the
							// top bar is invisible; the close listener below restores both.
							img_xcmasterlist_up
									.setImageResource(R.drawable.handle_bar_up);
							Lay_xcmasterloclist_top.setVisibility(View.INVISIBLE);
						} else {
							sliding_xcmasterlist.close();
							Intent mainIntent = new Intent();
							mainIntent.setClass(XCMasterLocList.this,
									UserLogin.class);
							startActivity(mainIntent);
						}
						closeloadshowpar(false);
					}
				});

		sliding_xcmasterlist
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						img_xcmasterlist_up
								.setImageResource(R.drawable.handle_bar);
						Lay_xcmasterloclist_top.setVisibility(View.VISIBLE);
					}
				});

		// 底部添加
		LinearLayout lay_foot_masterlist_add = (LinearLayout) findViewById(R.id.lay_foot_masterlist_add);
		// The footer's add button asks how to add through readxcaddmode instead of opening a
		// screen directly.
		lay_foot_masterlist_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				readxcaddmode();
			}
		});

		FLay_m_user_show = (FrameLayout) findViewById(R.id.FLay_m_user_show);
		FLay_m_hintup_show = (FrameLayout) findViewById(R.id.FLay_m_hintup_show);
		txt_user_show = (TextView) findViewById(R.id.txt_user_show);
		pro_uploading_show = (ProgressBar) findViewById(R.id.pro_uploading_show);
		pro_uploading_show.setVisibility(View.GONE);
		txt_uploading_show = (TextView) findViewById(R.id.txt_uploading_show);
		txt_uploading_show.setVisibility(View.GONE);
		img_uploading_show = (ImageView) findViewById(R.id.img_uploading_show);
		img_uploading_show.setVisibility(View.GONE);

		// The hint text and its frame both start an upload only while the pending icon is visible,
		// which checkwifiuploadfile sets; startbackservice hides that icon, so further taps during
		// an upload do nothing.
		txt_uploading_show.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (img_uploading_show.getVisibility() == View.VISIBLE) {
					startbackservice();
				}
			}
		});
		FLay_m_hintup_show.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (img_uploading_show.getVisibility() == View.VISIBLE) {
					startbackservice();
				}
			}
		});

		mListView = (ListView) findViewById(R.id.searchList);
		// The adapter is given the loading overlay and the current user id; the list starts empty
		// and is filled by refreshlistview.
		adapter = new ListMasterAdapter(null, XCMasterLocList.this, mListView, null,
				loadshowFramelayout,
				((pubapplication) getApplication()).c_pub_cur_user);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// A position equal to getCount lies past the adapter's items, so such taps are
				// ignored.
				if (position == adapter.getCount())
					return;
				// 为删除按钮设置点击事件
				final ListViewModel model = (ListViewModel) adapter
						.getItem(position);
				String cid = model.list_model_id;
				// Rows with id 1 or lower get no delete handler; the placeholder row from
				// defaultshowlist uses id "1", so it cannot be deleted. The handler is attached to
				// the row's delete icon during this tap, so it answers that icon's later clicks.
				if (Integer.parseInt(cid) > 1) {
					ImageView img_m_listyj_del = (ImageView) v
							.findViewById(R.id.img_m_xcmasterlist_del);
					img_m_listyj_del.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Dialog dialog = new AlertDialog.Builder(
									XCMasterLocList.this)
									.setTitle(R.string.hint_title)
									.setMessage(R.string.btn_delhint)
									.setPositiveButton(
											R.string.ok_btn,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Deletion needs a signed-in user whose id matches
													// the row's owner, ignoring case; otherwise a toast
													// or dialog tells why nothing was deleted.
													if (((pubapplication) getApplication()).c_pub_cur_user
															.length() != 0) {
														if (model.list_model_user
																.equalsIgnoreCase(((pubapplication) getApplication()).c_pub_cur_user)) {
															// delsqlmasterdata handles SQLException itself; any
															// other exception that reaches here shows the
															// generic failure toast.
															try {
																delsqlmasterdata(
																		model.list_model_user,
																		model.list_model_id);
															} catch (Exception e) {
																((pubapplication) getApplication())
																		.showpubToast("对不起，删除失败！");
															}
														} else {
															((pubapplication) getApplication())
																	.showpubToast("对不起，您不能删除别人的行程！");
														}
													} else {
														((pubapplication) getApplication())
																.showpubDialog(
																		XCMasterLocList.this,
																		"对不起，您还没有登陆！");
													}
												}
											})
									.setNegativeButton(
											R.string.no_btn,
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).create();
							dialog.show();
						}
					});
				}
			}
		});

		// First fill of the list; this also shows the upload hint if checkwifiuploadfile finds
		// pending records.
		refreshlistview("");

		// 2秒后关闭加载层，并提示上传未更新的记录
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadshowFramelayout.setVisibility(View.GONE);
				if (((pubapplication) getApplication()).isNetworkAvailable()) {
					if (((pubapplication) getApplication()).c_pub_cur_uploadhint == 0) {
						if (FLay_m_hintup_show.getVisibility() == View.VISIBLE) {
							checkuploaddialog();
							((pubapplication) getApplication()).c_pub_cur_uploadhint = 1;
						}
					}
				}
			}
		}, 2000);
		// 列表背景
		if (((pubapplication) getApplication()).c_pub_cur_mrbg.length() != 0) {
			if (((pubapplication) getApplication()).c_pub_cur_mrbg
					.equals("1")) {
				mListView.setBackgroundResource(R.drawable.btm_tmbj);
			} else if (((pubapplication) getApplication()).c_pub_cur_mrbg
					.equals("2")) {
				mListView.setBackgroundResource(R.drawable.repeat_03_bg);
			} else if (((pubapplication) getApplication()).c_pub_cur_mrbg
					.equals("3")) {
				mListView.setBackgroundResource(R.drawable.repeat_04_bg);
			} else if (((pubapplication) getApplication()).c_pub_cur_mrbg
					.equals("4")) {
				mListView.setBackgroundResource(R.drawable.repeat_05_bg);
			} else if (((pubapplication) getApplication()).c_pub_cur_mrbg
					.equals("5")) {
				mListView.setBackgroundResource(R.drawable.repeat_06_bg);
			} else if (((pubapplication) getApplication()).c_pub_cur_mrbg
					.equals("6")) {
				mListView.setBackgroundResource(R.drawable.repeat_07_bg);
			} else {
				Drawable bgpic = Drawable
						.createFromPath(((pubapplication) getApplication()).c_pub_cur_mrbg);
				mListView.setBackgroundDrawable(bgpic);
			}
		}

	}

	/**
	 * Required by the implemented OnItemClickListener but left empty; the list's real click
	 * handling is the anonymous listener set in onCreate.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	/*********************************
	 * 添加方式选择
	 ************************************/
	DialogInterface.OnClickListener onaddselect = new DialogInterface.OnClickListener() {
		// which is the index into the choices array of readxcaddmode: 0 opens the new-trip screen,
		// 1 opens the drawer, whose open listener then starts XCDetailAdd.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// 创建新的我的行程
				winxcmasteradd();
				break;
			case 1:// 发布已有记录
				sliding_xcmasterlist.open();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the two add choices as a list dialog handled by onaddselect; the cancel button only
	 * dismisses it.
	 */
	private void readxcaddmode() {
		String[] choices = { "创建新的旅途行程", "发布已创建的行程记录" };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_more).setTitle("请选择添加方式")
				.setItems(choices, onaddselect)
				.setNegativeButton(R.string.quxiao_btn,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/*********************************
	 * 检查是否有待上传的行程
	 ************************************/
	private void checkwifiuploadfile() {
		// Only with a network: looks for a master row with isoff 1 or 9 and isopen 1 that has at
		// least one detail row of the current user with ispush=0; limit 1 because only existence
		// matters.
		if (((pubapplication) getApplication()).isNetworkAvailable()) {
			String sql = "SELECT * FROM ixvevio_XCmaster where (isoff=1 or isoff=9) and isopen=1 ";
			sql += " and autoid in (SELECT distinct useridxc FROM "
					+ "ixvevio_XCdetail" + " where ispush=0 and vno=?)";
			sql += " limit 1";
			// 执行查询命令
			Cursor myCursor_read = pub_db_read.rawQuery(sql,
					new String[] { ((pubapplication) getApplication()).c_pub_cur_user });
			// A hit turns on the pending icon, the text and both frames; with no hit nothing is
			// hidden here, so the panels keep their earlier state.
			if (myCursor_read.moveToFirst()) {
				img_uploading_show.setVisibility(View.VISIBLE);
				txt_uploading_show.setVisibility(View.VISIBLE);
				txt_uploading_show.setText("您有新行程待更新！");
				FLay_m_hintup_show.setVisibility(View.VISIBLE);
				FLay_m_user_show.setVisibility(View.VISIBLE);
			}
			myCursor_read.close();
		}

	}

	private void checkuploaddialog() {
		// Asks whether to push pending records; yes starts the upload 50 ms later through a
		// handler post, no only dismisses the dialog.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.hint_title)
				.setMessage("您有新记录没有更新到广场中，是否更新？")
				.setPositiveButton(R.string.ok_btn,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										startbackservice();
									}
								}, 50);
							}
						})
				.setNegativeButton(R.string.no_btn,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	// 开始更新
	private void startbackservice() {
		//再次更新时先注销上一次的广播接收
		if (receiver != null)
			unregisterReceiver(receiver);
		// A fresh receiver is registered for the xcbackservice action before startService, so it
		// is already listening when the service starts.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.xcbackservice");
		registerReceiver(receiver, filter);
		// Marks the upload as running and swaps the hint for a progress bar and text; the overlay
		// shown here is hidden again after 2 s.
		c_cur_isBService = 1;
		closeloadshowpar(true);
		FLay_m_user_show.setVisibility(View.VISIBLE);
		FLay_m_hintup_show.setVisibility(View.GONE);

		pro_uploading_show.setVisibility(View.VISIBLE);
		img_uploading_show.setVisibility(View.GONE);
		txt_uploading_show.setVisibility(View.VISIBLE);
		txt_uploading_show.setText("正在更新...");

		((pubapplication) getApplication()).i_pub_back_upflag = 1;
		startService(new Intent(XCMasterLocList.this, XCBackService.class));
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadshowFramelayout.setVisibility(View.GONE);
			}
		}, 2000);

	}

	// 完成更新
	private void uploadfinishshow(String txt_info) {
		// An empty message from the broadcast falls back to the default completion text;
		// c_cur_isBService returns to 0 and the user frame, progress bar, icon and text are
		// hidden.
		String s = "数据已更新完成！";
		if (txt_info.length() != 0) {
			s = txt_info;
		}
		c_cur_isBService = 0;
		FLay_m_user_show.setVisibility(View.GONE);
		pro_uploading_show.setVisibility(View.GONE);
		img_uploading_show.setVisibility(View.GONE);
		txt_uploading_show.setVisibility(View.GONE);
		((pubapplication) getApplication()).showpubToast(s);
	}

	/********************************* listview列表 ************************************/
	private void refreshlistview(String tmp_user) {
		// When the application reports an upload in progress, the progress panels are shown
		// instead of checking for pending records.
		if (((pubapplication) getApplication()).c_pub_cur_upflag) {
			FLay_m_user_show.setVisibility(View.VISIBLE);
			FLay_m_hintup_show.setVisibility(View.GONE);

			pro_uploading_show.setVisibility(View.VISIBLE);
			img_uploading_show.setVisibility(View.GONE);
			txt_uploading_show.setVisibility(View.VISIBLE);
			txt_uploading_show.setText("正在更新...");
		} else {
			checkwifiuploadfile();
			// For a signed-in user the greeting is set, and both frames are hidden after 20 s
			// unless an upload started by this screen is running at that moment.
			if (((pubapplication) getApplication()).c_pub_cur_user.length() != 0) {
				txt_user_show.setText("您好，"
						+ ((pubapplication) getApplication()).c_pub_cur_name
						+ "！");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (c_cur_isBService == 0) {
							FLay_m_user_show.setVisibility(View.GONE);
							FLay_m_hintup_show.setVisibility(View.GONE);
						}
					}
				}, 20000);
			}
		}
		// The adapter is cleared before reading so a refresh replaces rather than appends rows;
		// the no-data image follows readsqldataxml's result.
		adapter.clean();
		if (readsqldataxml("", ((pubapplication) getApplication()).c_pub_cur_user)) {
			img_list_no_xcdata.setVisibility(View.GONE);
		} else {
			img_list_no_xcdata.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		loadshowFramelayout.setVisibility(View.GONE);

	}

	// 没有数据时的默认列表项
	private void defaultshowlist(String tmp_id) {
		// Adds one placeholder row of type 4 with the given id and empty or "0" fields;
		// readsqldataxml passes "1", so the delete check in onCreate skips it.
		adapter.addListView(4, tmp_id, "", "", "", "", "", "", "", "1", "1",
				"", "0", "0", "0", "", "0", "0");
	}

	/* 读取本地行程列表 */
	private boolean readsqldataxml(String tmp_lb, String tmp_id) {
		// tmp_id selects the rows: non-empty reads only that user's rows through vno=?, empty
		// reads every row, both newest first by autoid. Returns true when at least one row was
		// added; otherwise it adds the placeholder row and returns false.
		boolean tmp_flag = false;
		String sql = "";
		String[] args = null;
		if (tmp_id.length() != 0) {
			sql = "SELECT * FROM ixvevio_XCmaster where vno=? order by autoid desc";
			args = new String[] { tmp_id };
		} else {
			sql = "SELECT * FROM ixvevio_XCmaster order by autoid desc";
		}
		// 执行查询命令
		Cursor myCursor_read = pub_db_read.rawQuery(sql, args);
		if (myCursor_read.moveToFirst()) {
			do {
				String c_id = myCursor_read.getString(myCursor_read
						.getColumnIndex("autoid"));
				String c_user = myCursor_read.getString(myCursor_read
						.getColumnIndex("vno"));
				String c_title = myCursor_read.getString(myCursor_read
						.getColumnIndex("vname"));
				String c_pic = myCursor_read.getString(myCursor_read
						.getColumnIndex("vimgpath"));

				String c_date = myCursor_read.getString(myCursor_read
						.getColumnIndex("dstartdate"));

				String c_tmp_off = myCursor_read.getString(myCursor_read
						.getColumnIndex("isoff"));
				String c_tmp_isopen = myCursor_read.getString(myCursor_read
						.getColumnIndex("isopen"));
				// A cFYPrice above 0 becomes its decimal text, e.g. 12.5 gives "12.5"; 0 or a
				// negative value stays "0".
				double d_tmp_fyprice = myCursor_read.getFloat(myCursor_read
						.getColumnIndex("cFYPrice"));
				String c_tmp_izwtj = myCursor_read.getString(myCursor_read
						.getColumnIndex("izwtj"));
				String c_tmp_fyprice = "0";//默认免费,父元素
				if (d_tmp_fyprice > 0)
					c_tmp_fyprice = String.valueOf(d_tmp_fyprice);
				if (c_tmp_fyprice.length() == 0)
					c_tmp_fyprice = "0";

				// User and trip pictures of length 0 or 1 are blanked to "".
				String tmp_userpic = ((pubapplication) getApplication()).c_pub_cur_pic;
				if (tmp_userpic.length() > 1) {
					tmp_userpic = ((pubapplication) getApplication()).c_pub_cur_pic;
				} else {
					tmp_userpic = "";
				}

				if (c_pic.length() <= 1) {
					c_pic = "";
				}

				// The eighth argument joins id, user, title, name and user picture with "@$@";
				// e.g. id 5, user u1, title Trip, name N and no picture give
				// "5@$@u1@$@Trip@$@N@$@".
				adapter.addListView(
						4,
						c_id,
						c_user,
						tmp_userpic,
						((pubapplication) getApplication()).c_pub_cur_name,
						c_title,
						c_pic,
						c_id
								+ "@$@"
								+ ((pubapplication) getApplication()).c_pub_cur_user
								+ "@$@"
								+ c_title
								+ "@$@"
								+ ((pubapplication) getApplication()).c_pub_cur_name
								+ "@$@" + tmp_userpic, c_date, "1", "1",
						((pubapplication) getApplication()).c_pub_cur_user,
						c_tmp_off, c_tmp_isopen, "0", "", c_tmp_fyprice,
						c_tmp_izwtj);

				tmp_flag = true;
			} while (myCursor_read.moveToNext());

		} else {
			defaultshowlist("1");
		}
		myCursor_read.close();
		return tmp_flag;
	}

	// 数据库 删除列表
	private void delsqlmasterdata(String tmp_user, String tmp_id)
			throws Exception {
		// Deletes the master row, then its detail rows linked through useridxc, both restricted to
		// the same owner, and then reloads the list; an SQLException is turned into a toast here
		// instead of reaching the caller.
		String strsql = "delete from " + "ixvevio_XCmaster" + " where vno=? and autoid=?";
		try {
			pub_db_read.execSQL(strsql, new Object[] { tmp_user, tmp_id });

			strsql = "delete from " + "ixvevio_XCdetail" + " where vno=? and useridxc=?";
			pub_db_read.execSQL(strsql, new Object[] { tmp_user, tmp_id });

			refreshlistview("");

		} catch (SQLException e) {
			((pubapplication) getApplication()).showpubToast("对不起，行程数据删除失败！");
		}

	}

	/********************************* win ************************************/
	// 跳转到新建行程页面
	private void winxcmasteradd() {
		// Signed-in users get XCMasterAdd in mode 1 with empty id and title and the defaults isoff
		// 1, isopen 1 and iszwtj 0; others are sent to login. Both paths bracket startActivity
		// with the overlay.
		if (((pubapplication) getApplication()).c_pub_cur_user.length() != 0) {
			closeloadshowpar(true);
			Intent mainIntent = new Intent();
			mainIntent.setClass(XCMasterLocList.this, XCMasterAdd.class);
			Bundle bundle = new Bundle();
			bundle.putString("c_xc_m_id", "");
			bundle.putString("c_xc_m_title", "");
			bundle.putString("c_xc_m_isoff", "1");
			bundle.putString("c_xc_m_isopen", "1");
			bundle.putString("c_xc_m_iszwtj", "0");
			bundle.putInt("c_xc_m_mode", 1);
			bundle.putInt("c_xc_m_isweb", 0);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
			closeloadshowpar(false);
		} else {
			closeloadshowpar(true);
			Intent mainIntent = new Intent();
			mainIntent.setClass(XCMasterLocList.this, UserLogin.class);
			startActivity(mainIntent);
			closeloadshowpar(false);
		}
	}

	/**
	 * true shows the overlay at once; false hides it after 1 s from a new handler, so a hide
	 * requested right after startActivity leaves the overlay visible during the change of screen.
	 */
	private void closeloadshowpar(boolean b_flag) {
		if (b_flag) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadshowFramelayout.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	/********************************* 回调 ************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the drawer's XCDetailAdd closes the drawer, which fires the close
		// listener and restores the handle image and the top bar.
		switch (requestCode) {
		case RETURN_XCDETAIL_SJ_CODE:
			if (resultCode == RESULT_OK) {
				sliding_xcmasterlist.close();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/********************************* destroy ************************************/
	@Override
	protected void onDestroy() {
		// Releases the database handle and the upload receiver, if one was registered, before the
		// adapter's static cleanup.
		if (pub_db_read != null)
			pub_db_read.close();
		//注销更新完成的广播接收
		if (receiver != null)
			unregisterReceiver(receiver);

		// 释放内存
		ListMasterAdapter.listrecycleMemory(1);
		super.onDestroy();
	}

	// 接收从Service发来的消息
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The service's message in the extra c_send_text becomes the completion toast, or the
			// default text when it is empty.
			String tmp_text = intent.getStringExtra("c_send_text");
			uploadfinishshow(tmp_text);

		}
	}

}
