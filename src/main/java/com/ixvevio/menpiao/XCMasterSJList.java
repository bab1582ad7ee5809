/*
 * Shows a paged list of itinerary records fetched over the network and lets the signed-in user
 * delete their own records. onCreate reads the launch extras, and init then wires the buttons, the
 * adapter, and the scroll and row listeners before loading page 1 through refreshlistview. More
 * pages come from the scroll listener or the footer row. Both raise m_cur_page and pass the shared
 * adapter to the application's readwebdetailsjdataxml, which fills it. Every path shows or hides
 * the same loading overlay through closeloadshowpar, and a successful delete reloads the list from
 * page 1.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class XCMasterSJList extends Activity
	implements AdapterView.OnItemClickListener {
	private IWXAPI weixin_api;	//微信接口
	ListView mSJListView;
	ListMasterAdapter mSJadapter;
	TextView txt_user_show,mlistTitle;
	ImageView mstationGrade,img_list_no_xcdata;
	Button img_xcmasterlist_top_lc,img_xcmasterlist_top_sj;
	/** 传接的配置信息**/
	private String c_afferent_userno = "";	//c_m_userno
	private int c_afferent_sort=1;	//c_m_sort
	private int c_afferent_isone=0;	//c_m_isone
	private double c_afferent_lat = 0;	//c_m_lat
	private double c_afferent_lng = 0;	//c_m_lng
	/**读取Loading控件**/
	private View loadshowFramelayout=null;
	private RelativeLayout listyj_RLayout=null;
	/**分页加载*/
	private int m_cur_page=1;
	/**
	 * m_cur_listitem holds the index of the last visible row and is updated in onScroll.
	 * m_cur_listitemcount is the paging threshold, raised by 20 for each page loaded by scrolling.
	 * A reload resets both to their starting values.
	 */
	private int m_cur_listitem = 1,m_cur_listitemcount=20;
	//设置删除接口
	private String c_del_url = "http://mob.tripsite.example/pub/deldata.asp";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // requestWindowFeature must run before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.xcmasterlist);
		pubapplication.getInstance().addActivity(this);//保存Activity活动栈
		//APP_ID 替换为你的应用从官方网站申请到的合法appID
		weixin_api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); 
		// Keys missing from the extras fall back to Bundle defaults: null for the string, 0 for
		// the ints and doubles. So a missing c_m_isone takes the offline branch at the end of
		// init.
		Bundle bundle = getIntent().getExtras();
		c_afferent_userno=bundle.getString("c_m_userno");
		c_afferent_sort=bundle.getInt("c_m_sort");
		c_afferent_isone=bundle.getInt("c_m_isone");
		c_afferent_lat=bundle.getDouble("c_m_lat");
		c_afferent_lng=bundle.getDouble("c_m_lng");		
		init();
	}
	
	private void init() {
		//读取Loading控件
		loadshowFramelayout = super.getLayoutInflater().inflate(R.layout.loadshow, null);
		listyj_RLayout = (RelativeLayout) findViewById(R.id.listyj_RLayout);
		// The loading overlay is added once to fill the layout and starts hidden. All later
		// visibility changes go through closeloadshowpar or the delayed hides.
		listyj_RLayout.addView(loadshowFramelayout, android.view.ViewGroup.LayoutParams.FILL_PARENT , android.view.ViewGroup.LayoutParams.FILL_PARENT);
		loadshowFramelayout.setVisibility(View.GONE);	
		//无数据提示图片
		img_list_no_xcdata = (ImageView) findViewById(R.id.img_list_no_xcdata);
		img_list_no_xcdata.setVisibility(View.GONE);
		
		Button btn_xcmasterlist_return = (Button) findViewById(R.id.btn_xcmasterlist_return);
		btn_xcmasterlist_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button img_m_list_refresh = (Button) findViewById(R.id.img_m_list_refresh);
		img_m_list_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//重新加载列表数据
				closeloadshowpar(true);
				// Posting the reload with a short delay lets a frame with the visible overlay draw
				// before the reload runs on the main thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshlistview("");			
					}
				}, 50);	
			}
		});
		Button btn_xcmasterlist_tuijian = (Button) findViewById(R.id.btn_xcmasterlist_tuijian);
		// When the application's flag is "0" the button is invisible, and invisible views get no
		// clicks, so its listener never fires.
		if(((pubapplication)getApplication()).c_pub_Tuijian_ReadFlag.equalsIgnoreCase("0")){
			btn_xcmasterlist_tuijian.setVisibility(View.INVISIBLE);
		}
		btn_xcmasterlist_tuijian.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (((pubapplication) getApplication()).isNetworkAvailable()) {
					closeloadshowpar(true);
					Intent intent = new Intent();
					intent.setClass(XCMasterSJList.this, coopwebmain.class);
					Bundle bundle = new Bundle();
					bundle.putInt("c_zoom", 0);
					bundle.putInt("c_share", 1);
					bundle.putString("c_cur_url", "http://m.tripsite.example/");	
					intent.putExtras(bundle);
					startActivity(intent);
					// The overlay stays visible for one more second after the web screen starts.
					closeloadshowpar(false);			
				} else {
					((pubapplication) getApplication())
							.showpubToast(getResources().getString(R.string.net_message));
				}
			}
		});
	    //左右转换显示文字
        img_xcmasterlist_top_lc = (Button)findViewById(R.id.img_xcmasterlist_top_lc);
        img_xcmasterlist_top_sj = (Button)findViewById(R.id.img_xcmasterlist_top_sj);           
        // The left button gets the plain style and the right one the highlighted style, marking
        // this screen as the right-hand tab. Tapping the left tab just finishes back to the
        // caller.
        img_xcmasterlist_top_lc.setBackgroundResource(R.drawable.switch_left);
        img_xcmasterlist_top_sj.setBackgroundResource(R.drawable.switch_right_effect);
        img_xcmasterlist_top_lc.setTextColor(Color.WHITE);
        img_xcmasterlist_top_sj.setTextColor(Color.BLACK);
        img_xcmasterlist_top_lc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        		finish();
            }
        });                     
		mSJListView = (ListView) findViewById(R.id.searchList);
		mSJadapter = new ListMasterAdapter(weixin_api,this,
				                           mSJListView,
				                           null,
				                           loadshowFramelayout,
				                           ((pubapplication) getApplication()).c_pub_cur_user);
		mSJListView.setAdapter(mSJadapter);
		// 滚动到底部时加载下一页
		mSJListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only once the last visible row is within two of the
				// threshold and scrolling has stopped. For example, with the threshold at 20, a
				// last visible index of 18 triggers the load: the threshold becomes 40, the last
				// adapter row is dropped and page 2 is requested. Any fetch exception is ignored,
				// so the list keeps what it already shows.
				if(m_cur_listitem >= m_cur_listitemcount-2){
                     if(scrollState == SCROLL_STATE_IDLE)
                     { 
                    	 m_cur_listitemcount = m_cur_listitemcount + 20;
                    	 mSJadapter.clear(mSJadapter.getCount() - 1); 
                    	 m_cur_page = m_cur_page + 1;
                  	     try { 	 				
                  			((pubapplication) getApplication()).readwebdetailsjdataxml("0","20",String.valueOf(m_cur_page), mSJadapter);
	                	  	} catch (Exception ex) { }                    	        	    
                    	 mSJadapter.notifyDataSetChanged(); 
                     } 
                }					 
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This is the index of the last row on screen, which the idle check compares
				// against the threshold.
				m_cur_listitem =  firstVisibleItem + visibleItemCount-1; 
			} 
		});					
		/**ListItem单击*/
		mSJListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							                  final int position, long id) {
						// A non-empty id marks a data row and must parse as an integer. An empty
						// id marks the footer row, which is handled in the else branch.
						final ListViewModel model = (ListViewModel) mSJadapter.getItem(position);
						String cid = model.list_model_id;
						if (cid.length()!=0) {
							if(Integer.parseInt(cid)>0){
								// The delete icon's listener is attached only when the row is
								// clicked, so the icon responds only after its row has been tapped
								// once.
								ImageView img_xcsj_del = (ImageView)v.findViewById(R.id.img_xcsj_del);
								img_xcsj_del.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
								    	Dialog dialog = new AlertDialog.Builder(XCMasterSJList.this)
								    		.setTitle( R.string.hint_title )
								    		.setMessage( R.string.btn_delhint )
								    		.setPositiveButton( R.string.ok_btn,
								    			new DialogInterface.OnClickListener() {
								    				public void onClick( DialogInterface dlg, int which ) {
								    					// The checks run in order: someone is logged in, the
								    					// row's owner matches the current user ignoring
								    					// case, and the network is up. Each failure shows
								    					// its own message, and only when all pass is
								    					// delwebmasterdata called.
								    					if(((pubapplication) getApplication()).c_pub_cur_user.length() != 0){
							    					        if(model.list_model_user.
							    			    					equalsIgnoreCase(((pubapplication) getApplication()).c_pub_cur_user)){
							    								if (((pubapplication) getApplication()).isNetworkAvailable()) {
							    									try {	
							    										delwebmasterdata(model.list_model_user,model.list_model_id);				    				
						    								        } catch (Exception ex) {
						    											((pubapplication) getApplication())
									    										.showpubToast("对不起，网络错误无法删除！");
						    								        }
								    								
							    								}else{
							    									((pubapplication) getApplication())
						    											.showpubToast("对不起，网络错误无法删除！");
							    								}
							    					        }else{
							    					        	((pubapplication) getApplication())
						    											.showpubToast("对不起，您不能删除别人的行程！");
							    					        }
								    					}else{
								    						((pubapplication) getApplication())
							    								.showpubDialog(XCMasterSJList.this,"对不起，您还没有登陆！");
								    					}
								    				}
								    		} )
								    		.setNegativeButton( R.string.no_btn,
								    			new DialogInterface.OnClickListener() {
								    				public void onClick( 	DialogInterface dlg,
								    						int which ) {
								    				}
								    		} )
								    		.create();
								    	dialog.show();									
									}
								});								
							}
						}else{
				    		// Only the last row's footer text gets a listener. Tapping it removes
				    		// that row and appends the next page, like the scroll path, but it
				    		// leaves m_cur_listitemcount unchanged.
				    		if (position == mSJadapter.getCount() - 1) {
					        	TextView txt_list_item_footer = (TextView)v.findViewById(R.id.txt_list_item_footer);
					        	txt_list_item_footer.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										closeloadshowpar(true);
										mSJadapter.clear(position); 
										m_cur_page = m_cur_page + 1;
										try { 		                       	     		              
					                  		((pubapplication) getApplication()).readwebdetailsjdataxml("0","20",String.valueOf(m_cur_page), mSJadapter);
							        	} catch (Exception ex) { }	
										mSJadapter.notifyDataSetChanged();	                    	
										closeloadshowpar(false);
									}
				                }); 
				    		}							
						}
					}
				});			
		refreshlistview(c_afferent_userno);
		// The loading overlay is hidden again two seconds after start-up, whatever the load did.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadshowFramelayout.setVisibility(View.GONE);		
			}
		}, 2000);
		// When c_m_isone is 0 and there is no network, a toast appears and XCMasterLocList opens
		// with c_cur_isweb set to 0. This activity stays underneath.
		if(c_afferent_isone==0){
			if(!((pubapplication) getApplication()).isNetworkAvailable()){
				((pubapplication) getApplication())
				.showpubToast("网络错误，只能看看自已的行程了！");
				Intent mainIntent = new Intent();
				mainIntent.setClass(this, XCMasterLocList.class);	
			    Bundle bundle = new Bundle(); 
			    bundle.putInt("c_cur_isweb", 0); 
			    mainIntent.putExtras(bundle); 					
				startActivity(mainIntent);			
			}
		}
	}
	/**
	 * Clears the adapter and resets the page, the visible index and the threshold to their
	 * first-page values, so later paging starts again from page 1. The fetch runs only when the
	 * network is up, but the adapter is refreshed and the background applied either way.
	 */
	private void refreshlistview(String tmp_user){
		
		mSJadapter.clean();
		m_cur_page = 1;
		m_cur_listitem = 1;
		m_cur_listitemcount=20;
		if (((pubapplication) getApplication()).isNetworkAvailable()) {
				try {	
					((pubapplication) getApplication()).readwebdetailsjdataxml("0","20","1", mSJadapter);		
		        } catch (Exception ex) {
					ex.printStackTrace();
					((pubapplication) getApplication()).showpubToast(getResources().getString(R.string.net_message));
		        }
		}
		mSJadapter.notifyDataSetChanged();
		// c_pub_cur_mrbg picks the background. The values "1" to "6" select bundled drawables, any
		// other non-empty value is loaded as an image file path, and an empty value gives white.
		if (((pubapplication) getApplication()).c_pub_cur_mrbg.length()!=0) {
			if(((pubapplication) getApplication()).c_pub_cur_mrbg.equals("1")){
				mSJListView.setBackgroundResource(R.drawable.btm_tmbj);
				listyj_RLayout.setBackgroundResource(R.drawable.btm_tmbj);
			}else if(((pubapplication) getApplication()).c_pub_cur_mrbg.equals("2")){
				mSJListView.setBackgroundResource(R.drawable.repeat_03_bg);
				listyj_RLayout.setBackgroundResource(R.drawable.repeat_03_bg);			  	
			}else if(((pubapplication) getApplication()).c_pub_cur_mrbg.equals("3")){
				mSJListView.setBackgroundResource(R.drawable.repeat_04_bg);
				listyj_RLayout.setBackgroundResource(R.drawable.repeat_04_bg);
			}else if(((pubapplication) getApplication()).c_pub_cur_mrbg.equals("4")){
				mSJListView.setBackgroundResource(R.drawable.repeat_05_bg);
				listyj_RLayout.setBackgroundResource(R.drawable.repeat_05_bg);
			}else if(((pubapplication) getApplication()).c_pub_cur_mrbg.equals("5")){
				mSJListView.setBackgroundResource(R.drawable.repeat_06_bg);
				listyj_RLayout.setBackgroundResource(R.drawable.repeat_06_bg);
			}else if(((pubapplication) getApplication()).c_pub_cur_mrbg.equals("6")){
				mSJListView.setBackgroundResource(R.drawable.repeat_07_bg);
				listyj_RLayout.setBackgroundResource(R.drawable.repeat_07_bg);
			}else{
				Drawable bgpic = Drawable.createFromPath(((pubapplication) getApplication()).c_pub_cur_mrbg);
				mSJListView.setBackgroundDrawable(bgpic);
				listyj_RLayout.setBackgroundDrawable(bgpic);
			}
		}else{
			mSJListView.setBackgroundColor(Color.WHITE);
			listyj_RLayout.setBackgroundColor(Color.WHITE);
		}	
		loadshowFramelayout.setVisibility(View.GONE);			
	}
   //删除行程数据
	private void delwebmasterdata(String tmp_user,String tmp_id) throws Exception {
	    // The request token is the lower-case MD5 of a fixed prefix plus GetNowDate(1). The same
	    // date string is also sent as c_acdate.
	    String c_ac = MD5.lowMD5("ixvevio_xcdeldata_"+((pubapplication) getApplication()).GetNowDate(1));//动态ac		
	    Map<String,String> map = new HashMap<String,String>();
	    map.put("c_lb", "2");
	    map.put("c_uid", tmp_user);
	    map.put("c_id", tmp_id);
	    map.put("c_ac", c_ac); 	  
	    map.put("c_acdate", ((pubapplication) getApplication()).GetNowDate(1)); 
	    // The response is parsed as a float, where non-zero means success and triggers a full
	    // reload, and zero shows a failure toast. A non-numeric reply throws NumberFormatException
	    // up to the caller, which shows the network-error toast.
	    String returnid = pubfunc.sendPostRequest(c_del_url, map,"utf-8",6);
	    if (Float.parseFloat(returnid)!=0) {
	    	refreshlistview("");
	    }else{
	    	((pubapplication) getApplication()).showpubToast("对不起，行程数据删除失败！");
	    }
	}   
	/**
	 * Passing true shows the overlay at once, and passing false hides it after one second.
	 */
	private void closeloadshowpar(boolean b_flag){
		if (b_flag) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadshowFramelayout.setVisibility(View.GONE);		
				}
			}, 1000);
		}
	}	
	/**
	 * This interface method does nothing. Row clicks are handled by the anonymous listener set in
	 * init.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		
	}
	@Override
	protected void onDestroy() {
		ListMasterAdapter.listrecycleMemory(1);		
		mstationGrade = null;
		img_list_no_xcdata = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
 }
