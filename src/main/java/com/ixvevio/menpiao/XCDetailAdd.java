/*
 * Adds or edits one entry in a trip: a text note with an optional picture, a category icon, the
 * current location and an expense (category, amount, count). The entry is saved to a server or to
 * the local SQLite database, and can also be posted to Sina and Tencent weibo. onCreate reads the
 * extras, starts location and shows the loading overlay, then posts onInit to run 500 ms later;
 * onInit finds the widgets and attaches the listeners. Coordinates are kept as one "lng,lat"
 * string in a hidden EditText that several paths write and every save path splits at the comma.
 * Child screens report back through onActivityResult, several of them by writing SharedPreferences
 * that it then reads.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing AsyncWeiboRunner.RequestListener lets sina_wb_update and sina_wb_update_pic pass
 * this activity as the listener for their asynchronous requests; the three callbacks near the end
 * are empty, so responses are not inspected.
 */
public class XCDetailAdd extends Activity implements AsyncWeiboRunner.RequestListener{
	/**
	 * Taken from the application's shared pubBMapMan in onCreate. It is started there and in
	 * onResume, stopped in onPause, stopped by mLocationListener after the first fix, and stopped
	 * and set to null in onDestroy.
	 */
	BMapManager mBMapMan = null;
	/**
	 * Registered with the map manager only in onResume and removed in onPause and onDestroy, so it
	 * receives fixes only while this screen is in the foreground.
	 */
	LocationListener  mLocationListener = null;
	
	/**
	 * Request codes passed to startActivityForResult and matched in the switch of
	 * onActivityResult; each value must stay distinct or two results would reach the same branch.
	 */
	private final int RETURN_MAP_DW_CODE = 1010;
	private final int RETURN_CAMERA_CODE = 1021;
	private final int RETURN_PHOTO_CODE = 1022;
	private final int RETURN_RECOGNITION_CODE = 1030;//语音识别请求
	private final int RETURN_QQWEIBO_USERKEY = 1003;//QQ登陆验证
	private final int RETURN_FYSORT_CODE = 1011;//返回费用分类
	private final int RETURN_USERDATA_CODE = 1012;//返回用户
	
	/**
	 * The expense category that is actually saved. It starts as the incoming c_cur_fysort and is
	 * replaced when the category picker returns; funchecksave, savewebdata and savelocaldata all
	 * read this field, not c_cur_fysort.
	 */
	private String c_save_fysort = "";//费用分类
	/**
	 * User id returned by UserSearchList, which is opened only for some categories; it stays empty
	 * otherwise and is saved with the expense either way.
	 */
	private String c_save_fysortlinkid = "";//返回用户的id
	
	/**
	 * Entry category as a decimal string: "0" until an icon is tapped, then "1" to "18" from
	 * setxctagico; saved as the sort tag on both paths.
	 */
	private String c_cur_sort_tag = "0";
	/**
	 * In edit mode (c_cur_mode 2) these name the trip the entry belongs to, and picking a row in
	 * the trip list replaces them; savelocaldata's update uses c_xc_m_id.
	 */
	private String c_xc_m_id = "";
	private String c_xc_m_title = "";
	/**
	 * In modes other than 2 the trip list writes the chosen trip's id and name here. c_cur_id
	 * reaches the insert as its first argument and the server post as auidxc.
	 */
	private String c_cur_id = "";
	private String c_cur_user = "";
	private String c_cur_username = "";
	private String c_cur_title = "";
	/**
	 * c_cur_pic is the picture passed in (a local path or a network address); c_cur_uppic is a
	 * newly picked local file and stays empty until the camera or gallery returns one.
	 */
	private String c_cur_pic = "";
	private String c_cur_uppic = "";
	
	private String c_cur_fysort = "";//费用分类
	private String c_cur_fyprice = "";//费用金额
	private String c_cur_fynum = "";//费用数量
	/**
	 * 1 saves through the server (and warns when not on WIFI); 0 saves to the local database and
	 * enables the trip list overlay.
	 */
	private int c_cur_isweb = 0;
	/**
	 * 2 is edit mode; 3 shows the lower save button and lets Back return RESULT_OK; any other
	 * value is add mode.
	 */
	private int c_cur_mode = 0;//显示模式,2:修改
	
	/**
	 * Each flag is "1" only when its checkbox was checked and the stored token passed the auth
	 * check at that moment; funchecksave posts to a weibo only when its flag equals "1".
	 */
	private String c_sina_weibo_flag = "0";
	private String c_qq_weibo_flag = "0";
	
	private RelativeLayout useryjadd_RLayout;
	/**
	 * Both views are inflated and added over the root RelativeLayout at full size, then kept GONE
	 * until needed: the first is the loading overlay, the second the trip list.
	 */
	private View loadshowFramelayout = null;
	private View listviewFramelayout = null;
	private ListView listV_framelistview = null;
	private LocationClient mLocClient;

	/**
	 * Form posts go to c_save_d_url through savedetaildata; picture files go to actionUrl through
	 * the application's uploadPicFile before the form post.
	 */
	private String c_save_d_url = "http://mob.travelapp.example/pub/savedetail.asp";//保存内容url
	private String actionUrl = "http://mob.travelapp.example/img/upload/upimg/saveandroidfile.php"; 
	EditText txt_m_useryjadd_lat;
	EditText txt_m_useryjadd_addr;
	EditText txt_m_useryjadd_title;
	EditText txt_m_useryjadd_fyprice;
	EditText txt_m_useryjadd_fynum;
	ImageView img_m_useryjadd_pic;
	ImageView img_xcadd_ico_moren,img_xcadd_ico_gonglve,img_xcadd_ico_meishi,img_xcadd_ico_meijing,
			img_xcadd_ico_jieban,img_xcadd_ico_zhusu,img_xcadd_ico_qiandao,img_xcadd_ico_faxian,
			img_xcadd_ico_gouwu,img_xcadd_ico_zipai,img_xcadd_ico_huwai,img_xcadd_ico_pashan,
			img_xcadd_ico_haowan,img_xcadd_ico_zijia,img_xcadd_ico_xianju,img_xcadd_ico_gongyi,
			img_xcadd_ico_jinnang,img_xcadd_ico_zixun,img_xcadd_ico_qiujiu;
	TextView txt_m_useryjadd_wzhint;
	TextView txt_xcdetailadd_qh_top;
	CheckBox chk_xcdetailadd_sina;
	Button btn_m_useryjadd_fysort;
	CheckBox chk_xcdetailadd_qq;
	
	/**
	 * 文件路径
	 */
	private String SD_CARD_TEMP_FILE;
	Bitmap myBitmap;
	/**
	 * Holds the gallery image bytes only while they are decoded; both picture branches set it back
	 * to null afterwards.
	 */
	private byte[] mContent;
	
	/**
	 * Filled by checkQQweiboAuth from the stored token or by QQweiboAuth before login, then
	 * replaced by the object the login screen returns; sendweibodata posts with it.
	 */
	OAuthV2 QQ_oAuth;
	/**
	 * Runs before any widget besides the two coordinate fields is bound; most view fields stay
	 * null until onInit runs 500 ms later, so anything using them must come after that.
	 */
	public void onCreate(Bundle savedInstanceState) {  

		// The platform requires window features to be requested before setContentView, so this
		// call has to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.xcdetailadd);
        pubapplication.getInstance().addActivity(this); //将此Activity添加到Activity队列
        
        // The extras must exist and must hold c_fysort, c_fyprice and c_fynum as non-null strings,
        // because length() and equals() are called on them below.
        Bundle bundle = this.getIntent().getExtras();
        //接受参数
        c_xc_m_id = bundle.getString("c_xc_m_id");
        c_xc_m_title = bundle.getString("c_xc_m_title");
        
        c_cur_id = bundle.getString("c_id");
	    c_cur_user = bundle.getString("c_user");
	    c_cur_username = bundle.getString("c_username");
	    c_cur_title = bundle.getString("c_title");
	    c_cur_pic = bundle.getString("c_pic");
	    
	    c_cur_fysort = bundle.getString("c_fysort");//费用分类
	    c_cur_fyprice = bundle.getString("c_fyprice");//费用金额
	    c_cur_fynum = bundle.getString("c_fynum");//费用数量
	    c_cur_isweb = bundle.getInt("c_cur_isweb");
	    c_cur_mode = bundle.getInt("c_cur_mode");
	    // Normalises the incoming expense so blanks stand for "none". Example: sort "", price "30"
	    // gives all three empty; sort set, price "0", count "2" gives price "" and count ""; price
	    // "5", count "0" keeps "5" and clears the count.
	    if (c_cur_fysort.length()==0) {
	    	c_cur_fysort = "";//费用分类
		    c_cur_fyprice = "";//费用金额
		    c_cur_fynum = "";//费用数量
	    }
	    if (c_cur_fyprice.equals("0")) {
		    c_cur_fyprice = "";//费用金额
		    c_cur_fynum = "";//费用数量
	    }
	    if (c_cur_fynum.equals("0")) {
	    	c_cur_fynum = "";//费用数量
	    }
	    c_save_fysort = c_cur_fysort;//默认费用分类
        
        // The loading overlay is added to the root layout right away but hidden, so
        // closeloadshowpar can toggle it from the first call onward.
        loadshowFramelayout = super.getLayoutInflater().inflate(R.layout.loadshow, null);
    	
       	useryjadd_RLayout = (RelativeLayout)this.findViewById(R.id.useryjadd_RLayout);
    	useryjadd_RLayout.addView(loadshowFramelayout,
    		     LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);     
       	loadshowFramelayout.setVisibility(View.GONE);
       	
       	txt_m_useryjadd_lat = (EditText)findViewById(R.id.txt_m_useryjadd_lat);
       	txt_m_useryjadd_addr = (EditText)findViewById(R.id.txt_m_useryjadd_addr);
       	
       	// The application's shared location client is used, and both coordinate fields are handed
       	// to the application as mDwHint and mDwAddr so its listeners can write into them.
       	mLocClient = ((pubapplication)getApplication()).mLocationClient;
       	
       	((pubapplication)getApplication()).mDwHint = txt_m_useryjadd_lat;
       	((pubapplication)getApplication()).mDwAddr = txt_m_useryjadd_addr;
       	mLocClient.setCoorType("bd09ll");
       	mLocClient.addLocationChangedlistener(((pubapplication)getApplication()).new MyLocationChangedListener());
       	mLocClient.addRecerveListener(((pubapplication)getApplication()).new MyReceiveListener());
       	// The client is started here, before onInit attaches textWatcher; a coordinate written
       	// before that does not trigger the address lookup.
       	mLocClient.start();
	 	//设置监听，以接收Location数据变化的信息。
	 	mLocationListener  = new LocationListener() {  
	            @Override  
	            public void onLocationChanged(Location location) {     
	            	// On a fix, latitude and longitude are divided by the application's
	            	// latdeviation and lngdeviation, stored in c_pub_cur_lat and c_pub_cur_lng,
	            	// and written as "lng,lat"; both services are then stopped, so only the first
	            	// fix is used.
	            	if (location!=null) {
	            		((pubapplication)getApplication()).c_pub_cur_lat = String.valueOf(location.getLatitude()/((pubapplication)getApplication()).latdeviation);  
		            	((pubapplication)getApplication()).c_pub_cur_lng = String.valueOf(location.getLongitude()/((pubapplication)getApplication()).lngdeviation); 	
	            		//当前位置
		            	txt_m_useryjadd_lat.setText(((pubapplication)getApplication()).c_pub_cur_lng+","+((pubapplication)getApplication()).c_pub_cur_lat);		            	
		            	mBMapMan.stop();
		            	mLocClient.stop();
	            	}else if (((pubapplication)getApplication()).c_pub_cur_lng.length()>1 && ((pubapplication)getApplication()).c_pub_cur_lat.length()>1) {
	            		txt_m_useryjadd_lat.setText(((pubapplication)getApplication()).c_pub_cur_lng+","+((pubapplication)getApplication()).c_pub_cur_lat);		            	
	            		mBMapMan.stop();
		            	mLocClient.stop();
	            	}
	            }  
	    }; 
	    mBMapMan = ((pubapplication)getApplication()).pubBMapMan;
	    mBMapMan.start();
	    
	    // The overlay is shown before onInit is queued, so it stays visible while the widgets are
	    // bound; the false call then hides it one second later.
	    closeloadshowpar(true);
	    Handler tmp_timer = new Handler();
	    tmp_timer.postDelayed(new Runnable() {
	    	@Override
	    	public void run() {
	    		onInit();
	    		closeloadshowpar(false);
		    }
	    }, 500);
       	
    }  
	//坐标变化时更新位置提示
    private TextWatcher textWatcher=new TextWatcher(){  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
                  
        }  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {    
        }  
        @Override  
        public void afterTextChanged(Editable s) {
        	if (txt_m_useryjadd_lat.getText().length()!=0) {
        		if (txt_m_useryjadd_addr.getText().length()==0){
	        		String tmp_lat = txt_m_useryjadd_lat.getText().toString();
	        		String tmp_lng = "";
	        		//拆分字符
					if (tmp_lat.indexOf(",")>0) {
						//获取经度
						tmp_lng = tmp_lat.substring(0,tmp_lat.indexOf(","));
						tmp_lat = tmp_lat.substring(tmp_lat.indexOf(",")+1);
					}
        			// readlatlngtocity takes latitude first. Only the part after its first ";"
        			// becomes the address; with no ";" indexOf gives -1, so the whole return is
        			// used. An empty return leaves the address blank.
        			String tmp_return = ((pubapplication)getApplication()).readlatlngtocity(tmp_lat,tmp_lng);
        			if (tmp_return.length()!=0) {
        				txt_m_useryjadd_addr.setText(tmp_return.substring(tmp_return.indexOf(";")+1));
        			}
        		}
        		// The hint reads the address field directly, so it shows whatever address text
        		// exists, including one the map picker filled in earlier.
        		txt_m_useryjadd_wzhint.setText("当前位置："+txt_m_useryjadd_addr.getText());
        	}else {
        		txt_m_useryjadd_wzhint.setText("正在定位当前位置...");
        	}
        }      	
    };
    
    //费用金额只允许数字和小数点
    private TextWatcher textFYWatcher = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {  
	    }
	    @Override
	    public void afterTextChanged(Editable edt) {
	    	try {
	    		String temp = edt.toString();
			    // Only the last character is examined. 48 to 57 are '0' to '9' and 46 is '.', so a
			    // typed dot stays and any other non-digit is deleted. Empty text makes charAt
			    // throw, and the catch ignores it.
			    int tmp_char = temp.charAt(temp.length() - 1);
			    if (tmp_char < 48 ||tmp_char > 57) {
			    	((pubapplication)getApplication()).showpubToast("只能输入数字！");
			    	// A "." passes because only the last character is checked, so the text as a
			    	// whole is not validated here; funchecksave later clears a price that is just
			    	// ".".
			    	if(tmp_char!= 46){
			    		((pubapplication)getApplication()).showpubToast("只能输入数字！");
				     	edt.delete(temp.length()-1, temp.length());
			    	}
			    }  
	    	} catch (Exception e) {
	    	}
	    }
	};

	/**
	 * Only digits are allowed in the count field: any other last character, including ".", is
	 * deleted. Deleting the last character makes this watcher fire again on the shorter text, and
	 * emptied text throws in charAt and is ignored.
	 */
	private TextWatcher textFYNumWatcher = new TextWatcher() {
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {  
	    }
	    @Override
	    public void afterTextChanged(Editable edt) {
	    	try {
	    		String temp = edt.toString();
			    int tmp_char = temp.charAt(temp.length() - 1);
			    //判断是否为数字
			    if (tmp_char < 48 ||tmp_char > 57) {
			    	((pubapplication)getApplication()).showpubToast("只能输入数字！");
			     	edt.delete(temp.length()-1, temp.length());  
			    }  
	    	} catch (Exception e) {
	    	}
	    }
	}; 
	//初始化
    private void onInit() {
        txt_m_useryjadd_title = (EditText)findViewById(R.id.txt_m_useryjadd_title);
        txt_m_useryjadd_fyprice = (EditText)findViewById(R.id.txt_m_useryjadd_fyprice);
        txt_m_useryjadd_fynum = (EditText)findViewById(R.id.txt_m_useryjadd_fynum);

        // Attaching the watchers only here means text set by setText further down (the edit-mode
        // price and count) also passes through them.
        txt_m_useryjadd_fyprice.addTextChangedListener(textFYWatcher);
        txt_m_useryjadd_fynum.addTextChangedListener(textFYNumWatcher);
        txt_m_useryjadd_lat.addTextChangedListener(textWatcher);
       	// The coordinate and address fields stay hidden; they store values for the save paths and
       	// textWatcher, and the user sees them only through txt_m_useryjadd_wzhint.
       	txt_m_useryjadd_lat.setVisibility(View.GONE);
       	txt_m_useryjadd_addr.setVisibility(View.GONE);
       	img_m_useryjadd_pic = (ImageView)findViewById(R.id.img_m_useryjadd_pic);
        txt_m_useryjadd_wzhint = (TextView)findViewById(R.id.txt_m_useryjadd_wzhint);
        LinearLayout lay_xcdetailadd_sina = (LinearLayout)findViewById(R.id.lay_xcdetailadd_sina);
        LinearLayout lay_xcdetailadd_qq = (LinearLayout)findViewById(R.id.lay_xcdetailadd_qq);
        TextView txt_detailadd_hint = (TextView)findViewById(R.id.txt_detailadd_hint);
	        
	    LinearLayout lay_xcdetailadd_top = (LinearLayout)findViewById(R.id.lay_xcdetailadd_top);
	    Button btn_xcdetailadd_save = (Button)findViewById(R.id.btn_xcdetailadd_save);
	    // This button and btn_m_useryjadd_save below both call funchecksave; the mode switch
	    // decides which one is visible.
	    btn_xcdetailadd_save.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v)
	            {
	            	funchecksave();
	            }
	         });
	    ImageView img_xcdetailadd_sj_top = (ImageView)findViewById(R.id.img_xcdetailadd_sj_top);
	    // The top back image returns RESULT_OK, unlike btn_m_useryjadd_return, which finishes
	    // without setting a result.
	    img_xcdetailadd_sj_top.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v)
	            {
					setResult(RESULT_OK);    
	        		finish();
	            }
	         });
        //费用分类
        btn_m_useryjadd_fysort = (Button)findViewById(R.id.btn_m_useryjadd_fysort);
        // FYSortList reports its choice through the "Text" SharedPreferences, which the
        // RETURN_FYSORT_CODE branch of onActivityResult reads.
        btn_m_useryjadd_fysort.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				Intent intent = new Intent();
            	intent.setClass(XCDetailAdd.this,FYSortList.class);
              	startActivityForResult(intent,RETURN_FYSORT_CODE);  
            }
         });
        
       	
       	// The weibo rows are shown only when a network is available at setup time; the check is
       	// not repeated later.
       	if (((pubapplication)getApplication()).isNetworkAvailable()) {
    		lay_xcdetailadd_sina.setVisibility(View.VISIBLE);
    		lay_xcdetailadd_qq.setVisibility(View.VISIBLE);
       	}else {
       		lay_xcdetailadd_sina.setVisibility(View.GONE);
    		lay_xcdetailadd_qq.setVisibility(View.GONE);
       	}
       	
       	//处理显示模式
       	if (c_cur_mode==2) {
       		txt_detailadd_hint.setText("修改行程记录");
       		txt_m_useryjadd_title.setText(c_cur_title);
       		//费用分类
       		btn_m_useryjadd_fysort.setText(((pubapplication)getApplication()).readfysorttoname(c_cur_fysort));
       		txt_m_useryjadd_fyprice.setText(c_cur_fyprice);
       		txt_m_useryjadd_fynum.setText(c_cur_fynum);
       		btn_xcdetailadd_save.setVisibility(View.GONE);
       		lay_xcdetailadd_top.setVisibility(View.VISIBLE);
       		// Paths of zero or one character are treated as having no picture.
       		if (c_cur_pic.length()>1) {
    			Handler  tmp_timer = new Handler();
    			tmp_timer.postDelayed(new Runnable() {
    		    	@Override
    				public void run() {
    		    		try {
    			       		// A path that contains the application's pub_cur_sdcard after its
    			       		// first character is decoded from local storage; anything else goes to
    			       		// ImageManager2 as a network image.
    			       		if (c_cur_pic.indexOf(((pubapplication)getApplication()).pub_cur_sdcard)>0) {
    			       			myBitmap = BitmapFactory.decodeFile(c_cur_pic, null);  
    			       			img_m_useryjadd_pic.setImageBitmap(myBitmap);
    		    			}else {
    		    				
    				       	   	//先显示加载图片
    					    	img_m_useryjadd_pic.setImageResource(R.drawable.loading);
    							//加载网络图片
    					        ImageManager2.from(XCDetailAdd.this).displayImage(img_m_useryjadd_pic, c_cur_pic, R.drawable.no_pic,500,500,0);
    			    			
    		    			}
    		    		} catch (Exception e) {
    		    		}
    		        }
    		    }, 50);
       		}
       	}else if (c_cur_mode==3) {
       		btn_xcdetailadd_save.setVisibility(View.VISIBLE);
       		lay_xcdetailadd_top.setVisibility(View.GONE);
			
		}else {
			txt_detailadd_hint.setText("添加行程记录");
			btn_xcdetailadd_save.setVisibility(View.GONE);
       		lay_xcdetailadd_top.setVisibility(View.VISIBLE);
		}
       	
        // Checking the box reads the stored Sina token and runs the auth check. If that check
        // opens the login dialog instead, the flag stays "0" for now; unchecking always clears it.
        chk_xcdetailadd_sina = (CheckBox)findViewById(R.id.chk_xcdetailadd_sina);
        chk_xcdetailadd_sina.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v)
             {
 				if (chk_xcdetailadd_sina.isChecked()) {
 					String tmp_token = ((pubapplication)getApplication()).readweibodata(1,((pubapplication)getApplication()).c_pub_cur_user);
				    if (checksinaweiboAuth(tmp_token)) {
				    	c_sina_weibo_flag = "1";
					}else {
						c_sina_weibo_flag = "0";
					}
				}else {
					c_sina_weibo_flag = "0";
				}
             }
          });          
        // Same pattern for Tencent weibo with token type 2. A failed check starts the OAuth web
        // view, whose result comes back as RETURN_QQWEIBO_USERKEY.
        chk_xcdetailadd_qq = (CheckBox)findViewById(R.id.chk_xcdetailadd_qq);
        chk_xcdetailadd_qq.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v)
             {
 				if (chk_xcdetailadd_qq.isChecked()) {
 					String tmp_token = ((pubapplication)getApplication()).readweibodata(2,((pubapplication)getApplication()).c_pub_cur_user);
				    if (checkQQweiboAuth(tmp_token)) {
				    	c_qq_weibo_flag = "1";
					}else {
						c_qq_weibo_flag = "0";
					}
				}else {
					c_qq_weibo_flag = "0";
				}			
             }
          }); 
        //设置行程分类图标
        setxctaginit();
        //读取行程列表
    	readlocsqlxclist();
        
    	// The trip picker is an overlay over the whole screen; clicking outside the list, the
    	// close image or any row hides it again.
    	listviewFramelayout = super.getLayoutInflater().inflate(R.layout.framelistview, null);
    	useryjadd_RLayout.addView(listviewFramelayout,
    		     LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);     
       	listviewFramelayout.setVisibility(View.GONE);
       	
    	String[] from = new String[]{"db_a"};
        int[] to = new int[]{R.id.txt_list_item_3};
       	
       	listV_framelistview = (ListView)listviewFramelayout.findViewById(R.id.listV_framelistview);
        // SimpleAdapter shows only db_a (the trip name) in txt_list_item_3; db_b carries the id
        // that the click handler reads.
        SimpleAdapter adapter = new SimpleAdapter(this,getxcData(),R.layout.city_list_item_3,from,to);
        listV_framelistview.setAdapter(adapter); 
        listV_framelistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){   

            @Override  
            public void onItemClick(AdapterView<?> parent, View v, int position,  
                    long id) { 
            	
	        	// position indexes xclist_data directly, which works because the adapter was built
	        	// from that same list.
	        	String tmp_xctitle = xclist_data.get(position).get("db_a").toString(); 
	            String tmp_xcid= xclist_data.get(position).get("db_b").toString(); 
        	
	          	if (tmp_xcid!="") {
	            	v.setBackgroundColor(Color.BLUE);//更改背景颜色
	            	// In edit mode the row changes the trip the entry belongs to; in other modes
	            	// it sets c_cur_id and c_cur_title, which the insert and the server post use.
	            	if (c_cur_mode==2) {
		            	c_xc_m_title  = tmp_xctitle;
		            	c_xc_m_id = tmp_xcid;
		            	txt_xcdetailadd_qh_top.setText("行程："+c_xc_m_title);
	            	}else {
	            		c_cur_title  = tmp_xctitle;
		            	c_cur_id = tmp_xcid;
		            	txt_xcdetailadd_qh_top.setText("行程："+c_cur_title);
	            	}
	            	
	            }
	          	listviewFramelayout.setVisibility(View.GONE);
	          	v.setBackgroundColor(Color.WHITE);//更改背景颜色
            }  
        });
        ImageButton img_framelistview = (ImageButton)listviewFramelayout.findViewById(R.id.img_framelistview);
        img_framelistview.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				listviewFramelayout.setVisibility(View.GONE);
            }
         });
        RelativeLayout framelistview_RLay = (RelativeLayout)listviewFramelayout.findViewById(R.id.framelistview_RLay);
        framelistview_RLay.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				listviewFramelayout.setVisibility(View.GONE);
            }
         });
        
        //打开菜单
        img_m_useryjadd_pic.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				readpicmode();
            }
         }); 
        //语音识别
        ImageView imt_m_useryjadd_chat = (ImageView)findViewById(R.id.imt_m_useryjadd_chat);
        imt_m_useryjadd_chat.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				startVoiceRecognitionActivity();        		
            }
         });  	     
        // Opens the map picker centred on the current coordinates, or asks it to locate when none
        // are known; the chosen point comes back through the "LatLngText" SharedPreferences.
        ImageView imt_m_useryjadd_dw = (ImageView)findViewById(R.id.imt_m_useryjadd_dw);
    	imt_m_useryjadd_dw.setOnClickListener(new android.view.View.OnClickListener() {
  			public void onClick(View v)
              {
  				closeloadshowpar(true);
  				// Example: "116.4,39.9" sends lat 39.9, lng 116.4 and c_isdw 0; an empty field
  				// sends 0, 0 and c_isdw 1. Text without a comma keeps tmp_dw 1 but sends that text
  				// as the latitude.
  				String tmp_lat = "0";
  				String tmp_lng = "0";
  				int tmp_dw = 1;
  				//拆分字符
  				if (txt_m_useryjadd_lat.length()!=0) {
  					tmp_lat = txt_m_useryjadd_lat.getText().toString();
  					if (tmp_lat.indexOf(",")>0) {
  						//获取经度
  						tmp_lng = tmp_lat.substring(0,tmp_lat.indexOf(","));
  						tmp_lat = tmp_lat.substring(tmp_lat.indexOf(",")+1);
  						tmp_dw = 0;
  					}
  				}
  				
  				//处理跳转
  				Intent intent = new Intent();
				intent.setClass(XCDetailAdd.this, mapshow.class);
	            Bundle bundle = new Bundle();
	            bundle.putString("c_areano", "");
	            bundle.putString("c_areaname", "");
	            bundle.putString("c_gl", "0.02");
	            bundle.putString("c_type", "");
	            bundle.putString("c_price", "");
	            // The strings are parsed as float and widened to double, so text that is not a
	            // number throws here.
	            bundle.putDouble("c_lat", Float.parseFloat(tmp_lat));
	            bundle.putDouble("c_lng", Float.parseFloat(tmp_lng));
	            bundle.putInt("c_lb", 3);
	            bundle.putInt("c_isdw", tmp_dw);//定位当前
	            bundle.putInt("c_ishint", 1);
	            bundle.putInt("c_isgw", 1);
	    	    intent.putExtras(bundle);
	       	    startActivityForResult(intent,RETURN_MAP_DW_CODE);  
	       	    closeloadshowpar(false);
              }
        });

        // The speech button stays visible only if some activity on the device handles
        // ACTION_RECOGNIZE_SPEECH; otherwise it is hidden, so startVoiceRecognitionActivity is
        // never reached.
        PackageManager chatpm = getPackageManager();
        List<ResolveInfo> activities = chatpm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        if (activities.size() != 0) {         	
        	imt_m_useryjadd_chat.setBackgroundResource(R.drawable.chat_open_audio);
        	imt_m_useryjadd_chat.setEnabled(true);
        }else {
        	imt_m_useryjadd_chat.setVisibility(View.GONE);
        }
        

  	    // This button finishes without calling setResult, so the caller gets RESULT_CANCELED
  	    // unless a result was set earlier.
  	    Button btn_m_yjadd_return = (Button)findViewById(R.id.btn_m_useryjadd_return);
  	    btn_m_yjadd_return.setOnClickListener(new android.view.View.OnClickListener() {
  			public void onClick(View v)
              {
              	finish();
              }
           });
  	    Button btn_m_yjadd_save = (Button)findViewById(R.id.btn_m_useryjadd_save);
  	    btn_m_yjadd_save.setOnClickListener(new android.view.View.OnClickListener() {
  			public void onClick(View v)
              {
              	funchecksave();
              }
           });
  	    	
	    txt_xcdetailadd_qh_top = (TextView)findViewById(R.id.txt_xcdetailadd_qh_top);
	    // The heading shows the owning trip in edit mode and c_cur_title otherwise, the same
	    // fields the trip list updates.
	    if (c_cur_mode==2) {
	    	txt_xcdetailadd_qh_top.setText("行程："+c_xc_m_title);
    	}else {
    		txt_xcdetailadd_qh_top.setText("行程："+c_cur_title);
    	}
  	    txt_xcdetailadd_qh_top.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v)
             {
 				// The trip list opens only in local mode; the same check is repeated in all three
 				// handlers that open it.
 				if (c_cur_isweb==0) {
 					listviewFramelayout.setVisibility(View.VISIBLE);
 				}
             }
          });
  	    LinearLayout lay_xcdetailadd_qh_top = (LinearLayout)findViewById(R.id.lay_xcdetailadd_qh_top);
	    lay_xcdetailadd_qh_top.setOnClickListener(new android.view.View.OnClickListener() {
 			public void onClick(View v)
            {
 				if (c_cur_isweb==0) {
 					listviewFramelayout.setVisibility(View.VISIBLE);
 				}
            }
         });
  	    ImageView img_xcdetailadd_qh_top = (ImageView)findViewById(R.id.img_xcdetailadd_qh_top);
  	    if (c_cur_isweb==0) {
	    	img_xcdetailadd_qh_top.setVisibility(View.VISIBLE);
	    }else {
	    	img_xcdetailadd_qh_top.setVisibility(View.GONE);
	    }
  	    img_xcdetailadd_qh_top.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				if (c_cur_isweb==0) {
 					listviewFramelayout.setVisibility(View.VISIBLE);
 				}
            }
         });
  	    
       //定义背景图片
  	    if (((pubapplication)getApplication()).c_pub_cur_mrbg.length()!=0) {	
  	    	if (((pubapplication)getApplication()).c_pub_cur_mrbg.equals("1")){
  	    		useryjadd_RLayout.setBackgroundResource(R.drawable.btm_tmbj);
  	    	}else if (((pubapplication)getApplication()).c_pub_cur_mrbg.equals("2")){
		    	useryjadd_RLayout.setBackgroundResource(R.drawable.repeat_03_bg); 
	    	}else if (((pubapplication)getApplication()).c_pub_cur_mrbg.equals("3")){
		    	useryjadd_RLayout.setBackgroundResource(R.drawable.repeat_04_bg); 
	    	}else if (((pubapplication)getApplication()).c_pub_cur_mrbg.equals("4")){
		    	useryjadd_RLayout.setBackgroundResource(R.drawable.repeat_05_bg); 
	    	}else if (((pubapplication)getApplication()).c_pub_cur_mrbg.equals("5")){
		    	useryjadd_RLayout.setBackgroundResource(R.drawable.repeat_06_bg); 
	    	}else if (((pubapplication)getApplication()).c_pub_cur_mrbg.equals("6")){
		    	useryjadd_RLayout.setBackgroundResource(R.drawable.repeat_07_bg); 
	    	}else {
	    		Drawable bgpic = Drawable.createFromPath(((pubapplication)getApplication()).c_pub_cur_mrbg); 
	    		useryjadd_RLayout.setBackgroundDrawable(bgpic);
	    	}
  	    }
        
  	    // Only a warning: server mode still works over mobile data.
  	    if (c_cur_isweb==1 && !((pubapplication)getApplication()).isNetworkWifi()) {
  			//网络连接非WIFI状态下
  			((pubapplication)getApplication()).showpubToast("当前网络不是在WIFI状态下！");
  		}  	    
    }
	  
  //语音识别
  private void startVoiceRecognitionActivity() {
      // The free-form model suits dictation; the recognised text comes back as
      // RETURN_RECOGNITION_CODE and replaces the title.
      Intent mRecintent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

      mRecintent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      mRecintent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说您要书写的内容：");
      startActivityForResult(mRecintent, RETURN_RECOGNITION_CODE);
  }

  
  //行程图片类别
  private void setxctaginit () {
	  
	  // img_xcadd_ico_moren gets no click handler; it only mirrors the chosen category's icon.
	  img_xcadd_ico_moren = (ImageView)findViewById(R.id.img_xcadd_ico_moren);
	  img_xcadd_ico_gonglve = (ImageView)findViewById(R.id.img_xcadd_ico_gonglve);
	  // Each icon passes its fixed category number, 1 to 18, to setxctagico; these numbers are
	  // what gets saved as the sort tag.
	  img_xcadd_ico_gonglve.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//攻略1
            	setxctagico(1);
            }
        });
	  img_xcadd_ico_meishi = (ImageView)findViewById(R.id.img_xcadd_ico_meishi);
	  img_xcadd_ico_meishi.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//美食2
            	setxctagico(2);
            }
        });
	  img_xcadd_ico_meijing = (ImageView)findViewById(R.id.img_xcadd_ico_meijing);
	  img_xcadd_ico_meijing.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//美景3
            	setxctagico(3);
            }
        });
	  img_xcadd_ico_jieban = (ImageView)findViewById(R.id.img_xcadd_ico_jieban);
	  img_xcadd_ico_jieban.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//结伴4
            	setxctagico(4);
            }
        });
	  img_xcadd_ico_zhusu = (ImageView)findViewById(R.id.img_xcadd_ico_zhusu);
	  img_xcadd_ico_zhusu.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//住宿5
            	setxctagico(5);
            }
        });
	  img_xcadd_ico_qiandao = (ImageView)findViewById(R.id.img_xcadd_ico_qiandao);
	  img_xcadd_ico_qiandao.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//签到6
            	setxctagico(6);
            }
        });
	  img_xcadd_ico_faxian = (ImageView)findViewById(R.id.img_xcadd_ico_faxian);
	  img_xcadd_ico_faxian.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//发现7
            	setxctagico(7);
            }
        });
	  img_xcadd_ico_gouwu = (ImageView)findViewById(R.id.img_xcadd_ico_gouwu);
	  img_xcadd_ico_gouwu.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//购物8
            	setxctagico(8);
            }
        });
	  img_xcadd_ico_zipai = (ImageView)findViewById(R.id.img_xcadd_ico_zipai);
	  img_xcadd_ico_zipai.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//自拍9
            	setxctagico(9);
            }
        });
	  img_xcadd_ico_huwai = (ImageView)findViewById(R.id.img_xcadd_ico_huwai);
	  img_xcadd_ico_huwai.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//户外10
            	setxctagico(10);
            }
        });
	  img_xcadd_ico_pashan = (ImageView)findViewById(R.id.img_xcadd_ico_pashan);
	  img_xcadd_ico_pashan.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//爬山 11
            	setxctagico(11);
            }
        });
	  img_xcadd_ico_haowan = (ImageView)findViewById(R.id.img_xcadd_ico_haowan);
	  img_xcadd_ico_haowan.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//好玩 12
            	setxctagico(12);
            }
        });
	  img_xcadd_ico_zijia = (ImageView)findViewById(R.id.img_xcadd_ico_zijia);
	  img_xcadd_ico_zijia.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//自驾13
            	setxctagico(13);
            }
        });
	  img_xcadd_ico_xianju = (ImageView)findViewById(R.id.img_xcadd_ico_xianju);
	  img_xcadd_ico_xianju.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//闲居14
            	setxctagico(14);
            }
        });
	  img_xcadd_ico_gongyi = (ImageView)findViewById(R.id.img_xcadd_ico_gongyi);
	  img_xcadd_ico_gongyi.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//公益15
            	setxctagico(15);
            }
        });
	  img_xcadd_ico_jinnang = (ImageView)findViewById(R.id.img_xcadd_ico_jinnang);
	  img_xcadd_ico_jinnang.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//锦囊16
            	setxctagico(16);
            }
        });
	  img_xcadd_ico_zixun = (ImageView)findViewById(R.id.img_xcadd_ico_zixun);
	  img_xcadd_ico_zixun.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//资讯17
            	setxctagico(17);
            }
        });
	  img_xcadd_ico_qiujiu = (ImageView)findViewById(R.id.img_xcadd_ico_qiujiu);
	  img_xcadd_ico_qiujiu.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v)
            {
				//求救18
            	setxctagico(18);
            }
        });
      
  }
  
  private void setxctagico (int tag) {
	  // The tag is stored first, so even a number with no case below is still saved.
	  c_cur_sort_tag = String.valueOf(tag);
	  
	  // Every icon is reset to its normal image before one is highlighted, so only one icon shows
	  // focus at a time.
	  img_xcadd_ico_gonglve.setImageResource(R.drawable.gonglve_normal);
	  img_xcadd_ico_meishi.setImageResource(R.drawable.meishi_normal);
	  img_xcadd_ico_meijing.setImageResource(R.drawable.meijing_normal);
	  img_xcadd_ico_jieban.setImageResource(R.drawable.jieban_normal);
	  img_xcadd_ico_zhusu.setImageResource(R.drawable.zhusu_normal);
	  img_xcadd_ico_qiandao.setImageResource(R.drawable.qiandao_normal);
	  img_xcadd_ico_faxian.setImageResource(R.drawable.faxian_normal);
	  img_xcadd_ico_gouwu.setImageResource(R.drawable.gouwu_normal);
	  img_xcadd_ico_zipai.setImageResource(R.drawable.zipai_normal);
	  img_xcadd_ico_huwai.setImageResource(R.drawable.huwai_normal);
	  img_xcadd_ico_pashan.setImageResource(R.drawable.pashan_normal);
	  img_xcadd_ico_haowan.setImageResource(R.drawable.haowan_normal);
	  img_xcadd_ico_zijia.setImageResource(R.drawable.zijia_normal);
	  img_xcadd_ico_xianju.setImageResource(R.drawable.xianju_normal);
	  img_xcadd_ico_gongyi.setImageResource(R.drawable.gongyi_normal);
	  img_xcadd_ico_jinnang.setImageResource(R.drawable.jinnang_normal);
	  img_xcadd_ico_zixun.setImageResource(R.drawable.zixun_normal);
	  img_xcadd_ico_qiujiu.setImageResource(R.drawable.qiujiu_normal);
	  
	  // Each case copies the normal image into the preview and shows the tapped icon in focus; for
	  // example, tag 5 sets moren to zhusu_normal and highlights zhusu.
	  switch (tag) {
	  	case 1:
	  		img_xcadd_ico_moren.setImageResource(R.drawable.gonglve_normal);
	  		img_xcadd_ico_gonglve.setImageResource(R.drawable.gonglve_focus);
			break;
	  	case 2:
			img_xcadd_ico_moren.setImageResource(R.drawable.meishi_normal);
			img_xcadd_ico_meishi.setImageResource(R.drawable.meishi_focus);
			break;
	  	case 3:
			img_xcadd_ico_moren.setImageResource(R.drawable.meijing_normal);
			img_xcadd_ico_meijing.setImageResource(R.drawable.meijing_focus);
			break;
	  	case 4:
			img_xcadd_ico_moren.setImageResource(R.drawable.jieban_normal);
			img_xcadd_ico_jieban.setImageResource(R.drawable.jieban_focus);
			break;
		case 5:
			img_xcadd_ico_moren.setImageResource(R.drawable.zhusu_normal);
			img_xcadd_ico_zhusu.setImageResource(R.drawable.zhusu_focus);
			break;
	  	case 6:
			img_xcadd_ico_moren.setImageResource(R.drawable.qiandao_normal);
			img_xcadd_ico_qiandao.setImageResource(R.drawable.qiandao_focus);
			break;
	  	case 7:
			img_xcadd_ico_moren.setImageResource(R.drawable.faxian_normal);
			img_xcadd_ico_faxian.setImageResource(R.drawable.faxian_focus);
			break;
	  	case 8:
			img_xcadd_ico_moren.setImageResource(R.drawable.gouwu_normal);
			img_xcadd_ico_gouwu.setImageResource(R.drawable.gouwu_focus);
			break;
	  	case 9:
			img_xcadd_ico_moren.setImageResource(R.drawable.zipai_normal);
			img_xcadd_ico_zipai.setImageResource(R.drawable.zipai_focus);
			break;
	  	case 10:
			img_xcadd_ico_moren.setImageResource(R.drawable.huwai_normal);
			img_xcadd_ico_huwai.setImageResource(R.drawable.huwai_focus);
			break;
	  	case 11:
			img_xcadd_ico_moren.setImageResource(R.drawable.pashan_normal);
			img_xcadd_ico_pashan.setImageResource(R.drawable.pashan_focus);
			break;
	  	case 12:
			img_xcadd_ico_moren.setImageResource(R.drawable.haowan_normal);
			img_xcadd_ico_haowan.setImageResource(R.drawable.haowan_focus);
			break;
	  	case 13:
			img_xcadd_ico_moren.setImageResource(R.drawable.zijia_normal);
			img_xcadd_ico_zijia.setImageResource(R.drawable.zijia_focus);
			break;
	  	case 14:
			img_xcadd_ico_moren.setImageResource(R.drawable.xianju_normal);
			img_xcadd_ico_xianju.setImageResource(R.drawable.xianju_focus);
			break;
		case 15:
			img_xcadd_ico_moren.setImageResource(R.drawable.gongyi_normal);
			img_xcadd_ico_gongyi.setImageResource(R.drawable.gongyi_focus);
			break;
	  	case 16:
			img_xcadd_ico_moren.setImageResource(R.drawable.jinnang_normal);
			img_xcadd_ico_jinnang.setImageResource(R.drawable.jinnang_focus);
			break;
	  	case 17:
			img_xcadd_ico_moren.setImageResource(R.drawable.zixun_normal);
			img_xcadd_ico_zixun.setImageResource(R.drawable.zixun_focus);
			break;
	  	case 18:
			img_xcadd_ico_moren.setImageResource(R.drawable.qiujiu_normal);
			img_xcadd_ico_qiujiu.setImageResource(R.drawable.qiujiu_focus);
			break;
		// Any other number leaves all icons normal and the preview unchanged, but the tag set
		// above is kept.
		default:
			break;
	}
	  
  }
  
  //检查保存
  private void funchecksave () {
		// An empty title becomes "无" when a picture exists, so an entry made of only a picture can
		// still be saved.
		if (txt_m_useryjadd_title.getText().length()==0 && (c_cur_uppic.length()!=0 || c_cur_pic.length()!=0)) {
				txt_m_useryjadd_title.setText("无");
		}
		if (txt_m_useryjadd_title.getText().length()!=0) {
			boolean tmp_flag = true;
			String tmp_fyprice = txt_m_useryjadd_fyprice.getText().toString();
			// A price that is just "." is cleared before validation so it counts as no amount.
			if (tmp_fyprice.equals(".")) {
				tmp_fyprice = "";
				txt_m_useryjadd_fyprice.setText("");
			}
			
			// Category and amount must be given together. Example: no category with price "25" is
			// rejected, as is category set with an empty price; both empty passes with no expense.
			if (c_save_fysort.length()==0 && tmp_fyprice.length()!=0) {
				((pubapplication)getApplication()).showpubToast("请选择您的费用是花在什么上面(点击费用分类)！");
				tmp_flag = false;
			}else if (c_save_fysort.length()!=0 && tmp_fyprice.length()==0) {
				((pubapplication)getApplication()).showpubToast("请输入您在“"+((pubapplication)getApplication()).readfysorttoname(c_save_fysort)+"”上开销的金额！");
				tmp_flag = false;
			}
			if (tmp_flag) {
				closeloadshowpar(true);
				Handler  tmp_timer = new Handler();
	        	// Posting with a 50 ms delay lets the overlay become visible before the save runs,
	        	// because the save then runs on the main thread in a later message.
	        	tmp_timer.postDelayed(new Runnable() {
	        		@Override
	        		public void run() {
	        			// Server mode saves only when a network is available; local mode always
	        			// saves to the database. The weibo posts follow the save in both cases.
	        			if (c_cur_isweb==1) {
		    				if (((pubapplication)getApplication()).isNetworkAvailable()) {
		    					//处理和网站交互数据
				        		savewebdata();
				        		//处理发送微博信息部分
				        		if (c_sina_weibo_flag.equals("1")) {
				        			//发送到新浪微博
				        		 	sendweibodata(1,txt_m_useryjadd_title.getText().toString());
				        		}
				        		if (c_qq_weibo_flag.equals("1")) {
				        			//发送到腾讯微博
				        		 	sendweibodata(2,txt_m_useryjadd_title.getText().toString());
				        		}
		    				}else {
		    					((pubapplication)getApplication()).showpubToast("对不起，网络错误无法保存！");
		    				}
			        	}else {
			        		//处理和本地交互数据
			        		savelocaldata();	
			        		//处理发送微博信息部分
			        		if (c_sina_weibo_flag.equals("1")) {
				        		//发送到新浪微博
			        			sendweibodata(1,txt_m_useryjadd_title.getText().toString());
				        	}
			        		if (c_qq_weibo_flag.equals("1")) {
			        			//发送到腾讯微博
			        		 	sendweibodata(2,txt_m_useryjadd_title.getText().toString());
			        		}
			        	}
	        			// Hides the overlay about one second later, even if the activity is
	        			// already finishing.
	        			closeloadshowpar(false);
	        		}
	        	}, 50);
			}

		}else {
			((pubapplication)getApplication()).showpubToast("对不起，您还没有填写行程记录内容！");
		}	  
  }
  
  //网络数据处理
  private void savewebdata() {	  
		//调用上传
		String tmp_upfile = "";
		// A new picture is uploaded first and its returned value is sent as the image path;
		// without a new picture the path stays empty.
		if (c_cur_uppic.length()!=0) {
			tmp_upfile = ((pubapplication)getApplication()).uploadPicFile(actionUrl,c_cur_user,"",c_cur_uppic,"");
		}
		
		String tmp_fysort = c_save_fysort;
		String tmp_fysortlinkid = c_save_fysortlinkid;
		//费用信息
		String tmp_fyprice = txt_m_useryjadd_fyprice.getText().toString();
		String tmp_fynum = txt_m_useryjadd_fynum.getText().toString();
		//处理坐标
		String tmp_addr = txt_m_useryjadd_addr.getText().toString();
		String tmp_lat = txt_m_useryjadd_lat.getText().toString();
		String tmp_lng = "";
		//拆分字符
		if (tmp_lat.indexOf(",")>0) {
			//获取经度
			tmp_lng = tmp_lat.substring(0,tmp_lat.indexOf(","));
			tmp_lat = tmp_lat.substring(tmp_lat.indexOf(",")+1);
		}
		// An empty count is saved as "1", for example price "20" with no count is stored as one
		// item at 20.
		if (tmp_fynum.length()==0) {
			tmp_fynum = "1";
		}
		try {			
			//修改时没有新上传图片则沿用原图片
			if (c_cur_mode==2 && tmp_upfile.length()==0) {
				tmp_upfile = c_cur_pic;
			}
			savedetaildata(c_cur_mode,txt_m_useryjadd_title.getText().toString(),"1",((pubapplication)getApplication()).GetNowDate(2),tmp_lat,tmp_lng,tmp_addr,tmp_upfile,c_cur_user,c_cur_id,c_cur_sort_tag,tmp_fysort,tmp_fysortlinkid,tmp_fyprice,tmp_fynum);		    	
		} catch (Exception e) {
			loadshowFramelayout.setVisibility(View.GONE);
			((pubapplication)getApplication()).showpubToast("对不起，保存失败！");
		}
		    	
  }

  ////////////////////////////////////////////////////////////
  //数据库访问部分
  private void  savelocaldata() {
    			// Same field preparation as savewebdata, but the result goes to the application's
    			// SQLite helpers, and success finishes the activity with RESULT_OK.
    			boolean tmp_return;
    			//费用信息
    			String tmp_fysort = c_save_fysort;
    			String tmp_fysortlinkid = c_save_fysortlinkid;
    			String tmp_fyprice = txt_m_useryjadd_fyprice.getText().toString();
    			String tmp_fynum = txt_m_useryjadd_fynum.getText().toString();
    			//处理坐标
    			String tmp_addr = txt_m_useryjadd_addr.getText().toString();
    			String tmp_lat = txt_m_useryjadd_lat.getText().toString();
    			String tmp_lng = "";
    			//拆分字符
    			if (tmp_lat.indexOf(",")>0) {
    				//获取经度
    				tmp_lng = tmp_lat.substring(0,tmp_lat.indexOf(","));
    				tmp_lat = tmp_lat.substring(tmp_lat.indexOf(",")+1);
    			}
    			if (tmp_fynum.length()==0) {
    				tmp_fynum = "1";
    			}
	    		try {	    			
	    			if (c_cur_mode==2) {
	    				if (c_cur_uppic.length()==0) {
	    					// Editing with no new picture copies c_cur_pic into c_cur_uppic.
	    					// sendweibodata runs after this and reads c_cur_uppic, so it then
	    					// posts the old picture.
	    					c_cur_uppic = c_cur_pic;
	    				}
	    				// The update passes empty strings for the address and coordinate
	    				// arguments, and identifies the row by c_xc_m_id and c_cur_id.
	    				tmp_return = ((pubapplication)getApplication()).UpdateSQLXCDetail(c_xc_m_id,c_cur_id,"","","",txt_m_useryjadd_title.getText().toString(),c_cur_uppic,c_cur_sort_tag,tmp_fysort,tmp_fysortlinkid,tmp_fyprice,tmp_fynum);
	    			}else {
	    				// The insert passes c_cur_id as the trip reference and the current date
	    				// from GetNowDate(2); the other fixed flags are passed as literals.
	    				tmp_return = ((pubapplication)getApplication()).InsertSQLXCDetail(c_cur_id,c_cur_user,tmp_addr,"1",((pubapplication)getApplication()).GetNowDate(2),tmp_lat,tmp_lng,txt_m_useryjadd_title.getText().toString(),c_cur_uppic,"0","1","1","0","0",c_cur_sort_tag,tmp_fysort,tmp_fysortlinkid,tmp_fyprice,tmp_fynum);
	    	    	}
	    			if (tmp_return) {
	    				((pubapplication)getApplication()).showpubToast("发布成功！您可以在”我的旅程“中进行查看！");
		        	    setResult(RESULT_OK);    
		        	    // finish() does not stop the code that called this method, so funchecksave
		        	    // still goes on to the weibo posts.
		        	    finish();
	    			}else {
	    				loadshowFramelayout.setVisibility(View.GONE);
						((pubapplication)getApplication()).showpubToast("对不起，保存失败1！");
	    			}
		    	} catch (Exception e) {
		    		loadshowFramelayout.setVisibility(View.GONE);
		    		((pubapplication)getApplication()).showpubToast("对不起，保存失败2！");
	    		}

    }
  //发送数据
  private void savedetaildata(int tmp_mode,String tmp_title,String tmp_tian,String tmp_date,String tmp_lat,String tmp_lng,String tmp_addr,String tmp_pic,String tmp_user,String tmp_id,String tmp_sort,String tmp_fysort,String tmp_fysortlinkid,String tmp_fyprice,String tmp_fynum) throws Exception{
    	    // Form fields for the server. The literals useridxc, vtian, isweibo, isopen, isimg and
    	    // isfengmian are fixed here; the other fields come from the arguments.
    	    Map<String, String> map = new HashMap<String, String>();
    	    map.put("v_mode", String.valueOf(tmp_mode));//模式
    	    map.put("useridxc", "0");//用户ID
    	    map.put("vno", tmp_user);//用户
    	    map.put("vrecadd", tmp_addr);//地址
    	    map.put("vtian", tmp_tian);//天数
    	    map.put("drecdate", tmp_date);//更新日期
    	    map.put("vreclat", tmp_lat);//纬度
    	    map.put("vreclng", tmp_lng);//经度
    	    map.put("vcontext", tmp_title);//信息
    	    map.put("vimgpath", tmp_pic);//图片路径
    	    map.put("isweibo", "0");//微博状态
	         
    	    map.put("isopen", "1");//公开展示
    	    map.put("isimg", "0");
    	    map.put("cSort", tmp_sort);//分类类别
    	    map.put("auidxc", tmp_id);//序列ID
    	    map.put("isfengmian", "1");//是否封面
    	    map.put("vfysort", tmp_fysort);//费用分类
    	    map.put("vfysortlinkid", tmp_fysortlinkid);//费用分类连接Id
    	    map.put("vfyprice", tmp_fyprice);//费用金额
    	    map.put("vfynum", tmp_fynum);//费用数量

    	    // The reply is read as a number: "0" means the save failed, any other number finishes
    	    // with RESULT_OK. A non-numeric reply makes parseFloat throw to the caller.
    	    String returnid = pubfunc.sendPostRequest(c_save_d_url, map, "utf-8",6);
    	    if(Float.parseFloat(returnid)==0) {
	        	((pubapplication)getApplication()).showpubToast("对不起，行程数据保存失败！");
	        } else {
	        	setResult(RESULT_OK);//成功转到下一步处理
	        	finish();
	        }	    	
    }
  ////////////////////////////////////////////////////////////
  //读取行程列表
  List<Map<String, Object>> xclist_data = new ArrayList<Map<String,Object>>();
  private void readlocsqlxclist() {
  	// The list is cleared first so that calling this again does not duplicate rows; onInit is the
  	// only shown caller.
  	xclist_data.clear();
  	// 实例数据库帮助类
	SQLiteHelper mOpenHelper = new SQLiteHelper(this);
	// 读取数据库
	SQLiteDatabase db_read = mOpenHelper.getWritableDatabase();
	// Sorted by autoid descending, so the most recently inserted trip is listed first.
	String sql = "SELECT autoid,vname FROM ixvevio_XCmaster order by autoid desc";
	Cursor myCursor_read = db_read.rawQuery(sql, null);
	// An empty table leaves the list empty, and the picker then shows no rows.
	if (myCursor_read.moveToFirst()) {
		do {
			String c_id = myCursor_read.getString(myCursor_read.getColumnIndex("autoid"));
			String c_context = myCursor_read.getString(myCursor_read.getColumnIndex("vname"));

			Map<String, Object> item = new HashMap<String, Object>();
	    	item.put("db_a", c_context);
	    	item.put("db_b", c_id);
	    	xclist_data.add(item);
		} while (myCursor_read.moveToNext());
	}
	// Cursor and database are closed before returning, so the rows must already be copied into the
	// maps, as they are above.
	myCursor_read.close();
	db_read.close();
  }
  
  private List<Map<String, Object>> getxcData() { 
      // Returns the same list object, not a copy, so clearing or filling xclist_data changes what
      // the adapter holds.
      return xclist_data; 
  }
  ////////////////////////////////////////////////////////////
  //微博发送信息
  private void sendweibodata(int tmp_lb,String tmp_info) {
	  // tmp_lb selects the service: 1 is Sina, 2 is Tencent, and 3 only shows a message. The
	  // stored token for that service and the current user is read fresh on each call.
	  String tmp_token = ((pubapplication)getApplication()).readweibodata(tmp_lb,((pubapplication)getApplication()).c_pub_cur_user);
	    switch (tmp_lb) {
			case 1:
				// When the check fails it has already started the login flow, and nothing is
				// posted on this call.
				if (checksinaweiboAuth(tmp_token)) {
					if (tmp_token.length()!=0) {
						//发送到新浪微博
						Weibo weibo = Weibo.getInstance();
						if (c_cur_uppic.length()!=0) {
							try {
					    		// With a picture, the post is handed to AsyncWeiboRunner and this
					    		// method returns without a toast or overlay change; any response
					    		// goes to the empty onComplete.
					    		sina_wb_update_pic(weibo,Weibo.getAppKey(),c_cur_uppic,tmp_info,"", "");
							} catch (WeiboException e1) {
								closeloadshowpar(false);
								((pubapplication)getApplication()).showpubToast("微博发送失败1！");
							}
						}else {
							try {
					    		// The request is asynchronous, so the success toast means only
					    		// that it was started; the actual response goes to the empty
					    		// callbacks below.
					    		sina_wb_update(weibo,Weibo.getAppKey(),tmp_info,"", "");
					    		closeloadshowpar(false);					    		
								((pubapplication)getApplication()).showpubToast("微博发送成功！");
							} catch (WeiboException e1) {
								closeloadshowpar(false);
								((pubapplication)getApplication()).showpubToast("微博发送失败！"+e1.getMessage());
							} catch (MalformedURLException e2) {
								closeloadshowpar(false);
								((pubapplication)getApplication()).showpubToast("微博发送失败2！");
							} catch (IOException e3) {
								closeloadshowpar(false);
								((pubapplication)getApplication()).showpubToast("微博发送失败3！");
							}
						}

					}else {
						//微博没有认证
						closeloadshowpar(false);
						((pubapplication)getApplication()).showpubToast("微博还没有授权认证！");
					}
				}else {
					//微博授权中
				}
				break;
			case 2:
				// checkQQweiboAuth fills QQ_oAuth from the stored token when it returns true, and
				// the calls below use that object.
				if (checkQQweiboAuth(tmp_token)) {
					if (tmp_token.length()!=0) {
						TAPI tAPI = new TAPI("2.a");
						if (c_cur_uppic.length()!=0) {
							try {
								tAPI.addPic(QQ_oAuth, "json", tmp_info, "127.0.0.1",c_cur_uppic);
						    } catch (Exception e) {
						    	((pubapplication)getApplication()).showpubToast("腾讯微博发送失败！");
						    }
						}else {
							try {
							    tAPI.add(QQ_oAuth, "json", tmp_info, "127.0.0.1");
						    } catch (Exception e) {
						    	((pubapplication)getApplication()).showpubToast("腾讯微博发送失败！");
						    }
						}
					    // The connection is shut down and the success message shown whether or not
					    // the call above threw, since each failure is only toasted.
					    tAPI.shutdownConnection();
					    ((pubapplication)getApplication()).showpubToast("微博发送成功！");
						closeloadshowpar(false);
						// Tencent posting finishes the activity, without setting a result.
						finish();						
					}else {
						closeloadshowpar(false);
						((pubapplication)getApplication()).showpubToast("腾讯微博还没有认证不能发布！");
					}
				}else {
					//微博授权中
				}
				break;
			case 3:
				//人人网发送微博
				((pubapplication)getApplication()).showpubToast("对不起，暂时不能发送人人网微博！");
				break;
			default:
				break;
		}  
  }
  /**
   * Completion, IO error and API error of the asynchronous Sina requests all arrive here and are
   * ignored.
   */
  @Override
  public void onComplete(String response) {
  }  
  @Override
  public void onIOException(IOException e) {
  }  
  @Override
  public void onError(WeiboException e) {
  }  
  
  //微博发送图片
  private String sina_wb_update_pic(Weibo weibo, String source,  
          String file, String status, String lon, String lat) throws WeiboException {  
      // lon and lat are added only when non-empty; both callers pass "", so the post never carries
      // a location.
      WeiboParameters bundle = new WeiboParameters();  
      bundle.add("source", source);  
      bundle.add("pic", file);  
      bundle.add("status", status);  
      if (!TextUtils.isEmpty(lon))  
          bundle.add("lon", lon);  
      if (!TextUtils.isEmpty(lat))  
          bundle.add("lat", lat);  
      String url = Weibo.SERVER + "statuses/upload.json";  
      AsyncWeiboRunner weiboRunner =new AsyncWeiboRunner(weibo);
      weiboRunner.request(XCDetailAdd.this, url, bundle, "POST",this);
      // Always returns an empty string because the request is asynchronous; the result goes to
      // this activity's RequestListener methods.
      return "";  
  }  
  
  /** 
  * 微博 Update API 
  *  
  */  
  private String sina_wb_update(Weibo weibo, String source, String status, String lon, String lat) throws MalformedURLException, IOException, WeiboException {  
      // Builds the same parameters without a picture and posts to statuses/update.json on
      // Weibo.SERVER.
      WeiboParameters bundle = new WeiboParameters();  
      bundle.add("source",source);  
      bundle.add("status", status);  
      if (!TextUtils.isEmpty(lon)) {  
          bundle.add("lon", lon);  
      }  
      if (!TextUtils.isEmpty(lat)) {  
          bundle.add("lat", lat);  
      }  
      String url = Weibo.SERVER + "statuses/update.json";  
      //异步调用,结果通过RequestListener返回
      AsyncWeiboRunner weiboRunner =new AsyncWeiboRunner(weibo);
      weiboRunner.request(this, url, bundle, "POST",this);
      return "";  
  }
  
  ////////////////////////////////////////////////////////////
  //新浪微博的方法
  private boolean checksinaweiboAuth(String tmp_token) {
	    //格式：access_token;Expires;uid;date
	    boolean tmp_ok;
	    // The stored string needs all four ";"-separated parts, e.g. "abc;7200;99;D" gives access
	    // "abc", Expires "7200", uid "99" and date "D". A string without ";" starts login; one
	    // with fewer parts makes substring throw.
	    if (tmp_token.indexOf(";")>0) {
	    	String tmp_rest = tmp_token.substring(tmp_token.indexOf(";")+1);
	    	String tmp_access = tmp_token.substring(0,tmp_token.indexOf(";"));
	    	String tmp_Expires = tmp_rest.substring(0,tmp_rest.indexOf(";"));
	    	tmp_rest = tmp_rest.substring(tmp_rest.indexOf(";")+1);
	    	String tmp_uid = tmp_rest.substring(0,tmp_rest.indexOf(";"));
	    	String tmp_Edate = tmp_rest.substring(tmp_rest.indexOf(";")+1);
	    	//判断授权是否过期
	        double d_sj = ((pubapplication)getApplication()).DateTimeAdd(1,tmp_Edate,2);
	        // The DateTimeAdd value for the stored date is compared with the stored Expires value;
	        // once it reaches Expires the token is treated as expired and login is started again.
	        if (d_sj>=Float.parseFloat(tmp_Expires)) {
	        	//授权过期,要求重新授权
	        	sinaweiboAuth();
	        	tmp_ok = false;
	        }else {
	            //判断授权是否可用
	            AccessToken accessToken = new AccessToken(tmp_access, ((pubapplication)getApplication()).mSina_Weibo_SECRET);
	            Weibo weibo = Weibo.getInstance();
	            accessToken.setExpiresIn(tmp_Expires);
	    		weibo.setAccessToken(accessToken);
	    		((pubapplication)getApplication()).updateweibodata(1,((pubapplication)getApplication()).c_pub_cur_user,tmp_access,tmp_Expires,tmp_uid,"",((pubapplication)getApplication()).GetNowDate(2));
	            tmp_ok = true;
	        }
	    }else {	    	
	    	// No usable stored token, so authorisation starts now and the caller gets false.
	    	sinaweiboAuth();//授权验证
	    	tmp_ok = false;
	    }
	    return tmp_ok;
  }
  
  private void sinaweiboAuth() {
	    Weibo weibo = Weibo.getInstance();
        // The key, secret and redirect address come from the application; authorize shows the
        // login dialog and reports through AuthDialogListener.
        weibo.setupConsumerConfig(((pubapplication)getApplication()).mSina_Weibo_KEY, ((pubapplication)getApplication()).mSina_Weibo_SECRET);
        weibo.setRedirectUrl(((pubapplication)getApplication()).mSina_Weibo_URL);
        //显示授权页面,结果由AuthDialogListener处理
        weibo.authorize(XCDetailAdd.this, new AuthDialogListener());
   }
  
  /**
   * Handles the Sina login dialog: success stores and applies the new token and checks the box;
   * error, cancel and exception uncheck it.
   */
  class AuthDialogListener implements WeiboDialogListener {  
      @Override
      public void onComplete(Bundle values) {  
          // The token, expiry and uid from the login result are stored in the same order that
          // checksinaweiboAuth later parses.
          String token = values.getString("access_token");  
          String expires_in = values.getString("expires_in");  
          String uid = values.getString("uid");
          AccessToken accessToken = new AccessToken(token, ((pubapplication)getApplication()).mSina_Weibo_SECRET);
          accessToken.setExpiresIn(expires_in);
          Weibo.getInstance().setAccessToken(accessToken);
          ((pubapplication)getApplication()).updateweibodata(1,((pubapplication)getApplication()).c_pub_cur_user,token,expires_in,uid,"",((pubapplication)getApplication()).GetNowDate(2));
          // Only the checkbox is changed here, not c_sina_weibo_flag, so a save needs the box
          // tapped again to pass the check.
          chk_xcdetailadd_sina.setChecked(true);
          ((pubapplication)getApplication()).showpubToast("新浪微博认证成功！");
          //是否发布之前消息
          if (((pubapplication)getApplication()).c_pub_cur_isweibo.equals("1;0") || ((pubapplication)getApplication()).c_pub_cur_isweibo.equals("1;1")) {
				// c_pub_cur_isweibo "1;0" or "1;1" posts the application's default message to Sina
				// right after login; failures are ignored.
				try {
					sina_wb_update(Weibo.getInstance(),Weibo.getAppKey(),((pubapplication)getApplication()).c_pub_moren_wb_info,"", "");
				} catch (MalformedURLException e) {
				} catch (IOException e3) {
				} catch (WeiboException e) {
				}
          	}
      
      }
      
      
      @Override
	  public void onError(DialogError e) {
    	  // Error, cancel and exception all leave the Sina box unchecked, so a failed login never
    	  // leaves it looking enabled.
    	  chk_xcdetailadd_sina.setChecked(false);
          ((pubapplication)getApplication()).showpubToast("新浪微博认证失败！");
	  }  
	  @Override
	  public void onCancel() {
		  chk_xcdetailadd_sina.setChecked(false);
          ((pubapplication)getApplication()).showpubToast("新浪微博认证取消！");
	  }  
	  @Override
	  public void onWeiboException(WeiboException e) {
		  chk_xcdetailadd_sina.setChecked(false);
          ((pubapplication)getApplication()).showpubToast("新浪微博认证异常！");
	  }  
  
      } 

  ////////////////////////////////////////////////////////////
  //QQ微博功能
  private boolean checkQQweiboAuth(String tmp_token) {
	    //格式：access_token;Openid;Openkey;Expires;date
	    boolean tmp_ok;
	    // Format is access;Openid;Openkey;Expires;date, e.g. "tok;oid;okey;3600;D". Without ";"
	    // login starts; with fewer parts substring throws.
	    if (tmp_token.indexOf(";")>0) {
	    	String tmp_rest = tmp_token.substring(tmp_token.indexOf(";")+1);
	    	String tmp_access = tmp_token.substring(0,tmp_token.indexOf(";"));
	    	String tmp_Openid = tmp_rest.substring(0,tmp_rest.indexOf(";"));
	    	tmp_rest = tmp_rest.substring(tmp_rest.indexOf(";")+1);
	    	String tmp_Openkey = tmp_rest.substring(0,tmp_rest.indexOf(";"));
	    	tmp_rest = tmp_rest.substring(tmp_rest.indexOf(";")+1);
	    	String tmp_Expires = tmp_rest.substring(0,tmp_rest.indexOf(";"));
	    	String tmp_Edate = tmp_rest.substring(tmp_rest.indexOf(";")+1);
	    	//判断授权是否过期
	        double d_sj = ((pubapplication)getApplication()).DateTimeAdd(1,tmp_Edate,2);
	        if (d_sj>=Float.parseFloat(tmp_Expires)) {
	        	//授权过期,要求重新授权
	        	QQweiboAuth();
	        	tmp_ok = false;
	        }else {
	              // A fresh OAuthV2 is built from the application's key, secret and redirect
	              // address plus the stored parts, then written back with the current date.
	              QQ_oAuth = new OAuthV2(((pubapplication)getApplication()).mQQ_Weibo_URL);
	              QQ_oAuth.setClientId(((pubapplication)getApplication()).mQQ_Weibo_KEY); 
	              QQ_oAuth.setClientSecret(((pubapplication)getApplication()).mQQ_Weibo_SECRET); 
	              QQ_oAuth.setAccessToken(tmp_access);
	              QQ_oAuth.setOpenid(tmp_Openid);
	              QQ_oAuth.setOpenkey(tmp_Openkey);
	              QQ_oAuth.setExpiresIn(tmp_Expires);
	    		
	    		((pubapplication)getApplication()).updateweibodata(2,((pubapplication)getApplication()).c_pub_cur_user,QQ_oAuth.getAccessToken(),QQ_oAuth.getExpiresIn(),QQ_oAuth.getOpenid(),QQ_oAuth.getOpenkey(),((pubapplication)getApplication()).GetNowDate(2));
	            tmp_ok = true;
	        }
	    }else {
	    	QQweiboAuth();
	    	tmp_ok = false;
	    }
	    return tmp_ok;
  }
  
  private void QQweiboAuth() {
	  // QQ_oAuth is rebuilt with only the client settings, the shared HTTP client's connection is
	  // shut down, and the web view is passed this object to fill in.
	  QQ_oAuth = new OAuthV2(((pubapplication)getApplication()).mQQ_Weibo_URL);
      QQ_oAuth.setClientId(((pubapplication)getApplication()).mQQ_Weibo_KEY); 
      QQ_oAuth.setClientSecret(((pubapplication)getApplication()).mQQ_Weibo_SECRET); 

      OAuthV2Client.getQHttpClient().shutdownConnection(); 
      Intent intent = new Intent(XCDetailAdd.this,OAuthV2AuthorizeWebView.class);  	  
      intent.putExtra("oauth",QQ_oAuth);
      startActivityForResult(intent, RETURN_QQWEIBO_USERKEY);
  }

///////////////////////////////////////////////////////////
//常规方法
  protected void readpicmode() {
		// Item 0 takes a new photo and item 1 picks from the gallery; the cancel button only
		// closes the dialog.
		String[] choices = {"马上拍照取","从图库中取"};
		 AlertDialog dialog = new AlertDialog.Builder(this)
		 .setIcon(android.R.drawable.ic_menu_more)
		 .setTitle("选择图片文件")
		 .setItems(choices, onselect)
		 .setNegativeButton(R.string.quxiao_btn, new
		 DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
		 }).create();
		 dialog.show();
	}
  DialogInterface.OnClickListener onselect = new
  DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index in choices, so these cases must follow the order of that array.
			switch (which) {
				case 0:
					doTakePhoto();//拍照
					break;
				case 1:
					doSelectImageFromLocal();//图库中取
					break;
			}
		}
  };
  //通过拍照获取图片
  protected void doTakePhoto() {
        // The camera writes straight to a fixed file on external storage, overwriting any earlier
        // capture with the same name.
        SD_CARD_TEMP_FILE = (Environment.getExternalStorageDirectory() + File.separator + "ixvevio_android_tmpPhoto.jpg");
        Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //根据临时文件生成uri
        cIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SD_CARD_TEMP_FILE)));
        startActivityForResult(cIntent, RETURN_CAMERA_CODE);
  }

  //通过图库获取图片
  private void doSelectImageFromLocal() {
        // A chooser over ACTION_GET_CONTENT for any image type; the picked Uri comes back as
        // RETURN_PHOTO_CODE.
        Intent localIntent = new Intent(); //调用图库
        localIntent.setType("image/*");
        localIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(localIntent, "选择图片"), RETURN_PHOTO_CODE);
  }

  /**
   * true shows the overlay at once; false hides it after one second, so a quick show then hide
   * still leaves it up briefly.
   */
  private void closeloadshowpar(boolean b_flag) {
		if (b_flag) {
			loadshowFramelayout.setVisibility(View.VISIBLE);
		}else {			
	    	Handler tmp_timer = new Handler();
	    	tmp_timer.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			loadshowFramelayout.setVisibility(View.GONE);
		        }
		    }, 1000);

		}
  }

  //数据回调
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every branch has its own catch that swallows exceptions, so a failed result leaves the
        // screen as it was.
        ContentResolver resolver = getContentResolver();
        switch (requestCode) {
        case RETURN_QQWEIBO_USERKEY:
            try { 
            	// The login web view reports success with result code 2 and returns the filled
            	// OAuthV2 under "oauth"; status 0 is treated as authorised.
            	if (resultCode==2) {
            		QQ_oAuth = (OAuthV2) intent.getExtras().getSerializable("oauth");
            		if (QQ_oAuth.getStatus()==0) {
            			((pubapplication)getApplication()).updateweibodata(2,((pubapplication)getApplication()).c_pub_cur_user,QQ_oAuth.getAccessToken(),QQ_oAuth.getExpiresIn(),QQ_oAuth.getOpenid(),QQ_oAuth.getOpenkey(),((pubapplication)getApplication()).GetNowDate(2));
            			chk_xcdetailadd_qq.setChecked(true);
            			((pubapplication)getApplication()).showpubToast("腾讯微博认证成功！");
            			//是否发布之前消息
            			if (((pubapplication)getApplication()).c_pub_cur_isweibo.equals("0;1") || ((pubapplication)getApplication()).c_pub_cur_isweibo.equals("1;1")) {
            				// c_pub_cur_isweibo "0;1" or "1;1" posts the default message to
            				// Tencent right after login; errors are ignored.
            				TAPI tAPI = new TAPI("2.a");
            				try {
            					tAPI.add(QQ_oAuth, "json", ((pubapplication)getApplication()).c_pub_moren_wb_info, "127.0.0.1");
            				} catch (Exception e1) {
            				}
            				tAPI.shutdownConnection();
            			}
            		}else {
            			chk_xcdetailadd_qq.setChecked(false);
            			((pubapplication)getApplication()).showpubToast("腾讯微博认证失败！");
            		}
            	}else {
            		chk_xcdetailadd_qq.setChecked(false);
            		((pubapplication)getApplication()).showpubToast("腾讯微博认证失败！");
            	}
            }catch (Exception e) {

			}        	
        	break;
        	
        case RETURN_RECOGNITION_CODE:
            try { 
            	// The first recognition result replaces the whole title; a cancelled recognition
            	// has no intent, so the exception is swallowed.
            	ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            	txt_m_useryjadd_title.setText(matches.get(0));
            }catch (Exception e) {

			}        	
        	break;
        	
        case RETURN_FYSORT_CODE:
            try { 
            	 if (resultCode==RESULT_OK) {
            		//返回费用分类
    	        	SharedPreferences preferences = getSharedPreferences("Text",MODE_PRIVATE); 
    	            // The picker stores its choice in the "Text" SharedPreferences. The button
    	            // label changes, and an empty count becomes "1".
    	            c_save_fysort = preferences.getString("fysortid",null);
    	            String c_save_fysortname = preferences.getString("fysortname",null);    	            
    	            btn_m_useryjadd_fysort.setText(c_save_fysortname);
    	            if (txt_m_useryjadd_fynum.getText().toString().length()==0) {
    	            	txt_m_useryjadd_fynum.setText("1");
    	            }
    	            
    	            // Only these three category codes, when a network is available and coordinates
    	            // exist, open the user search; 1401 passes sort 10 and the other two pass 2.
    	            if (((pubapplication)getApplication()).isNetworkAvailable() && (c_save_fysort.equals("1201") || c_save_fysort.equals("1202") || c_save_fysort.equals("1401"))) {
    	            	int tmp_lb = 2;
    	            	if (c_save_fysort.equals("1401")) {
    	            		tmp_lb = 10;
        	            }
    	            	// The search opens only when the coordinate field holds a comma after its
    	            	// first character, with "0.05" passed as c_m_gl.
    	            	if (txt_m_useryjadd_lat.length()!=0) {
        	        		String tmp_lat = txt_m_useryjadd_lat.getText().toString();
        	        		String tmp_lng = "";
        					//拆分字符
        					if (tmp_lat.indexOf(",")>0) {
        						//获取经度
        						tmp_lng = tmp_lat.substring(0,tmp_lat.indexOf(","));
        						tmp_lat = tmp_lat.substring(tmp_lat.indexOf(",")+1);
        						//加载用户
        						Intent u_intent = new Intent();
        		            	u_intent.setClass(XCDetailAdd.this,UserSearchList.class);
        		            	Bundle bundle = new Bundle();
        		            	bundle.putString("c_m_areano", "");
        		            	bundle.putString("c_m_areaname", "");
        		            	bundle.putString("c_m_gl", "0.05");
        		            	bundle.putString("c_m_lat", tmp_lat);
        		            	bundle.putString("c_m_lng", tmp_lng);
        		            	bundle.putInt("c_m_sort", tmp_lb);
        		            	u_intent.putExtras(bundle);
        		        		startActivityForResult(u_intent,RETURN_USERDATA_CODE);
        					}
    	        		}
    	            	
    	            }
    	        }
            }catch (Exception e) {

			}        	
        	break;
        	
        case RETURN_USERDATA_CODE:
            try { 
            	 if (resultCode==RESULT_OK) {
            		//返回用户
    	        	SharedPreferences preferences = getSharedPreferences("Text",MODE_PRIVATE); 
    	            // The chosen user's id is stored as the expense's link id; cancelling keeps
    	            // the previous value.
    	            c_save_fysortlinkid = preferences.getString("userid",null);
    	           
    	        }
            }catch (Exception e) {

			}        	
        	break; 
        	
        case RETURN_MAP_DW_CODE:
            try { 
            	 if (resultCode==RESULT_OK) {
            		//修改定位经度
    	        	SharedPreferences preferences = getSharedPreferences("LatLngText",MODE_PRIVATE); 
    	            String tmp_dw_lat = preferences.getString("dw_lat",null);
    	            String tmp_dw_lng = preferences.getString("dw_lng",null);
    	            String tmp_dw_areaname = preferences.getString("dw_areaname", null);
    	            
    	            // An area name fills the address only when none exists and it is not the
    	            // generic "城市" label.
    	            if (txt_m_useryjadd_addr.getText().toString().length()==0 && !tmp_dw_areaname.equalsIgnoreCase("城市")) {
    	            	txt_m_useryjadd_addr.setText(tmp_dw_areaname);  
    	            }
    	            // Written as "lng,lat" to match the other writers. The address was set just
    	            // before this, so textWatcher sees it filled and skips its own lookup.
    	            tmp_dw_lat = tmp_dw_lng+","+tmp_dw_lat;
    	            txt_m_useryjadd_lat.setText(tmp_dw_lat);    	            
    	        }
            }catch (Exception e) {

			}
    	    break; 
        	
        case RETURN_CAMERA_CODE:
          
            // This runs whatever the result code is. A cancelled capture leaves no file,
            // insertImage fails, and the null Uri then throws into the outer catch, so the
            // picture already shown stays.
            try {
                //拍照
              File f = new File(SD_CARD_TEMP_FILE);
              Uri capturedImage = null;
          		try {
          			capturedImage = Uri.parse(MediaStore.Images.Media
					.insertImage(getContentResolver(), f.getAbsolutePath(),
							null, null));
          		} catch (FileNotFoundException e) {
          			e.printStackTrace();
          		} 			  

            String[] proj = {MediaStore.Images.Media.DATA}; 
            Cursor cursor = managedQuery(capturedImage, proj, null, null, null); 
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
            cursor.moveToFirst(); 
            String path = cursor.getString(column_index); 
            // Everything up to and including the first "/mnt" is removed, e.g.
            // "/mnt/sdcard/DCIM/a.jpg" becomes "/sdcard/DCIM/a.jpg".
            if(path.indexOf("/mnt")>=0){
          	  path=path.substring(path.indexOf("/mnt")+4);
            }
            c_cur_uppic = path;
            destroy_Bitmap();
            // The preview is decoded from the temp file, while c_cur_uppic holds the media store
            // path used for upload and weibo posts.
            myBitmap = BitmapFactory.decodeFile(SD_CARD_TEMP_FILE, null);
            img_m_useryjadd_pic.setImageBitmap(myBitmap);
            mContent = null;
            cursor.close();
          } catch (Exception e) {
        	 
          }
          break;
        case RETURN_PHOTO_CODE:
            try { 
                Uri originalUri = null;
                // On cancel originalUri stays null and the steps below fail inside the try, so the
                // current picture is kept.
                if (intent!=null && resultCode==RESULT_OK) {
                	originalUri = intent.getData();
                }
                //封装到字段中
	            String[] proj = {MediaStore.Images.Media.DATA}; 
	            Cursor cursor = managedQuery( originalUri, proj, null, null, null); 
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	            cursor.moveToFirst(); 
	            String path = cursor.getString(column_index); 
	            if(path.indexOf("/mnt")>=0){
	            	  path=path.substring(path.indexOf("/mnt")+4);
	            }
	            c_cur_uppic = path;
                // The stream is read fully into bytes and decoded by the application; the old
                // bitmap is recycled before the new one is assigned.
                mContent = ((pubapplication)getApplication()).readStream(resolver.openInputStream(originalUri));
                destroy_Bitmap();
                myBitmap = ((pubapplication)getApplication()).getPicFromBytes(mContent, null);
                img_m_useryjadd_pic.setImageBitmap(myBitmap);
				mContent = null;
				cursor.close();

            }catch (Exception e) {

            }        	
        	break;
        }
    }

  /**
   * Recycles the current bitmap before it is replaced or the activity ends; null or already
   * recycled bitmaps are skipped.
   */
  private void destroy_Bitmap() {
        if (myBitmap != null && !myBitmap.isRecycled()) {
        	myBitmap.recycle();
            myBitmap = null;  
            System.gc();  
        } 
  }
  
  @Override
  public void onBackPressed() {
	  // Back finishes only in mode 3, returning RESULT_OK; in other modes the press is consumed,
	  // and the on-screen buttons are the way out.
	  if (c_cur_mode==3) {
		  setResult(RESULT_OK);    
    	  finish();
	  }
  }
  ///////////////////////////////////////////
  @Override
  protected void onDestroy() {
	  	// Removes the listener and stops the shared map manager, then drops the bitmap, the trip
	  	// rows and the icon views.
	  	if (mBMapMan != null) {
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);      
			mBMapMan.stop();
			mBMapMan = null;
		}
    	destroy_Bitmap();
    	xclist_data.clear();
    	
    	img_m_useryjadd_pic = null;
    	img_xcadd_ico_gonglve = null;
    	img_xcadd_ico_meishi = null;
    	img_xcadd_ico_meijing = null;
    	img_xcadd_ico_jieban = null;
    	img_xcadd_ico_zhusu = null;
    	img_xcadd_ico_qiandao = null;
    	img_xcadd_ico_faxian = null;
    	img_xcadd_ico_gouwu = null;
    	img_xcadd_ico_zipai = null;
    	img_xcadd_ico_huwai = null;
    	img_xcadd_ico_pashan = null;
    	img_xcadd_ico_haowan = null;
    	img_xcadd_ico_zijia = null;
    	img_xcadd_ico_xianju = null;
    	img_xcadd_ico_gongyi = null;
    	img_xcadd_ico_jinnang = null;
    	img_xcadd_ico_zixun = null;
    	img_xcadd_ico_qiujiu = null;
        super.onDestroy();
  }  


  @Override 
  protected void onPause() { 
	  // Location updates are dropped while paused; onResume registers them again.
	  if (mBMapMan != null) {
		  mBMapMan.getLocationManager().removeUpdates(mLocationListener);    
		  mBMapMan.stop();
	  }
      super.onPause(); 
  } 

  @Override 
  protected void onResume() { 
	  // Registers mLocationListener and restarts the manager. This also runs right after onCreate,
	  // which is the first place the listener is registered.
	  if (mBMapMan != null) {
		  mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);    
		  mBMapMan.start();
	  }

      super.onResume(); 

  } 
}
