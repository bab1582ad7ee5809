/*
 * Runs in the background in one of two modes, chosen by the application's i_pub_back_upflag. In
 * mode 1 it uploads the current user's unpushed trip master rows from the local SQLite tables and
 * relinks their detail rows to the returned server id. It then reads those detail rows in batches
 * of ten on worker threads and hands each row to a main-thread Handler, which posts it and starts
 * the next batch. In mode 2 it downloads a text file of marker{value}; entries, stores login
 * settings and read flags in the application object, and compares the remote version with a
 * bundled one. Both modes report their outcome by broadcast through sendfinishshow, which also
 * clears the application's c_pub_cur_upflag.
 */
package com.ixvevio.menpiao;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class XCBackService extends Service {
	String c_loginpic;
	/**
	 * Opened in onStart only in mode 1 and closed in onDestroy under the same condition. The
	 * master upload uses it on the main thread, and each detail batch uses it on its own worker
	 * thread.
	 */
	SQLiteDatabase pub_db_read;
	private String c_master_url="http://mob.tripsite.example/pub/savemaster.asp";
	private String c_detail_url="http://mob.tripsite.example/pub/savedetail.asp";
	private String actionUrl="http://mob.tripsite.example/img/upload/upimg/saveandroidfile.php";
	private String uptxtfile="update.txt";
	/**
	 * Each marker is searched for in the downloaded text, and its value is the text up to the next
	 * cur_keyend. A marker directly followed by cur_keyend counts as empty and is skipped.
	 */
	private String cur_version="ixvevio-menpiao={"; //版本
	/**
	 * Set in onStart before readwebapkisnews runs, to the big or the small picture marker
	 * depending on screen metrics.
	 */
	private String cur_loginpic=""; //登陆图片
	private String cur_keyend="};";
	private String cur_logindate="ixvevio-menpiao-l_date={"; //登陆日期
	private String cur_loginbgcolor="ixvevio-menpiao-l_color={"; //登陆背景色
	private String cur_updatehint="ixvevio-menpiao-l_hint={"; //更新提示
	private String cur_dzdp_flag="ixvevio-menpiao-l_dzdp={"; //点评APP是否可读状态
	private String cur_istj_flag="ixvevio-menpiao-l_istj={"; //线路是否可读状态
	/**
	 * Joined with uptxtfile to form the URL of the remote version file.
	 */
	private String updatehttp="http://m.tripsite.example/down/";
	String web_update_txt="";
	String loc_update_txt="";
	String c_logindate="";
	String c_loginbgcolor="";
	/**
	 * Default upgrade text, replaced only when the remote file has a non-empty hint value.
	 */
	String c_updatehint="发现新版本，马上更新!";
	//c_send_sort 1：广播内容为文本提示要升级新版本
	//0：广播内容为服务器同步完成(可不处理)
	//3:没有要同步的数据
	//4:网络连接错误，更新中断
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service; clients cannot bind to it.
		return null;
	}
	
	@Override
	public void onDestroy() {
		// Only mode 1 opens the database, so only that mode closes it here.
		if (((pubapplication)this.getApplication()).i_pub_back_upflag==1)
		{
			if (pub_db_read!=null) pub_db_read.close();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		if (((pubapplication)this.getApplication()).i_pub_back_upflag==1)
		{
			// The master upload runs first and synchronously, because the detail query only
			// selects rows whose auidxc that upload has set.
			SQLiteHelper mOpenHelper = new SQLiteHelper(XCBackService.this);
			pub_db_read = mOpenHelper.getWritableDatabase();
			
			xcmasterdataupload();
			// Rows skipped in an earlier sync still have ispush=0, so they are read again.
			c_detail_lastid="0"; //本次同步从第一条记录读起
			try
			{
				xcdetaildataupload();
			}
			catch(Exception e){
	    		// This catches only failures while starting the worker thread; errors inside the
	    		// thread are broadcast by the thread itself.
	    		sendfinishshow("4","网络错误，更新中断！");	//4.网络连接错误，更新中断
	    	}

		}
		else 
			if (((pubapplication)this.getApplication()).i_pub_back_upflag==2)
			{
				// A metric of 480 or more selects the big login picture marker and anything lower
				// selects the small one, e.g. 320 picks l_pic_lit.
				if (((pubapplication)this.getApplication()).c_pub_cur_displaymetrics>=480)
					cur_loginpic="ixvevio-menpiao-l_pic_big={";
				else cur_loginpic="ixvevio-menpiao-l_pic_lit={";
				readwebapkisnews(); //判断软件是否有更新

			}
	}
	
	//粘帖同步的提示数据
	private void sendfinishshow(String tmp_x,String tmp_text){
		((pubapplication)this.getApplication()).c_pub_cur_upflag=false; //数据同步完成，可以重新加入同步了
		// Receivers filter on this action and read both extras as strings.
		Intent intent = new Intent();  
		intent.setAction("android.intent.action.xcbackservice");
		intent.putExtra("c_send_sort", tmp_x);//1：更新 0：结束
		intent.putExtra("c_send_text", tmp_text);
		sendBroadcast(intent);
	}
	
	//初始化系统数据到网床，并赋于返回的ID
	private void xcmasterdataupload()
	{
		String tmp_title="";
		String tmp_user="";
		String tmp_pic="";
	  	String tmp_id="";
	  	String tmp_chk="";
	  	String tmp_date="";
	  	String tmp_lat="";
	  	String tmp_lng="";
	  	String tmp_addr="";
	  	String tmp_izwtj="";
	  	String c_return_id="";

		// Selects the current user's masters that are open, have isoff 1 or 9 and are not yet
		// pushed. The subquery keeps only masters that still have unpushed detail rows.
		String sql="SELECT * FROM ixvevio_XCmaster where (isoff=1 or isoff=9) and isopen=1 and ispush=0 and vno=?";
		sql=sql+" and autoid in (SELECT distinct useridxc FROM ixvevio_XCdetail where ispush=0)";
		sql=sql+" order by autoid";

		Cursor myCursor_read = pub_db_read.rawQuery(sql,new String[]{((pubapplication)this.getApplication()).c_pub_cur_user});
		// Rows are processed in autoid order. A failed post leaves that master with ispush=0, so
		// it is picked up again on the next sync.
		if(myCursor_read.moveToFirst())
      	{
			do
			{
				tmp_id=myCursor_read.getString(myCursor_read.getColumnIndex("autoid"));
				tmp_user=myCursor_read.getString(myCursor_read.getColumnIndex("vno"));
				tmp_title=myCursor_read.getString(myCursor_read.getColumnIndex("vname"));
				tmp_pic=myCursor_read.getString(myCursor_read.getColumnIndex("vimgpath"));
				tmp_date=myCursor_read.getString(myCursor_read.getColumnIndex("dstartdate"));
				tmp_lat=myCursor_read.getString(myCursor_read.getColumnIndex("vstartlat"));
				tmp_lng=myCursor_read.getString(myCursor_read.getColumnIndex("vstartlng"));
				tmp_addr=myCursor_read.getString(myCursor_read.getColumnIndex("vstartadd"));
				tmp_chk=myCursor_read.getString(myCursor_read.getColumnIndex("isopen"));
				tmp_izwtj=myCursor_read.getString(myCursor_read.getColumnIndex("izwtj")); //是否用户提交，用户提交可编辑与删除
				c_return_id="";
			  	try{
			  		// Any exception, including a network failure, is swallowed and leaves
			  		// c_return_id empty, which skips the local updates below.
			  		c_return_id=savemasterdata( tmp_title, tmp_user, tmp_pic, tmp_date, Integer.parseInt(tmp_chk), tmp_lat, tmp_lng,tmp_addr,tmp_izwtj);
			  	}
			  	catch(Exception e){}
			  	
			  	if (c_return_id.length()!=0) {
					// Detail rows are linked to the server id first, which makes them match
					// auidxc<>0 in the detail query. The master is then marked pushed and given
					// the same id.
					String sqlup="UPDATE ixvevio_XCdetail SET auidxc="+c_return_id+" WHERE useridxc="+tmp_id;
					pub_db_read.execSQL(sqlup);
					
					sqlup="UPDATE ixvevio_XCmaster SET ispush=1,idxc="+c_return_id+" WHERE autoid="+tmp_id;
					pub_db_read.execSQL(sqlup);
			  		
			  	}
			}while(myCursor_read.moveToNext());
		}
		// Closed on the main thread before onStart starts the detail thread that reuses the same
		// database.
		myCursor_read.close();
	}
	
	/**
	 * Posts one master row with idxc 0 and an empty vimgpath. Returns the server's id, or an empty
	 * string when the reply is not a usable id. Exceptions from the post reach the caller.
	 */
	private String savemasterdata(String tmp_title,String tmp_user, String tmp_pic, String tmp_date,int tmp_chk,String tmp_lat,String tmp_lng,String tmp_addr,String tmp_izwtj) throws Exception{
		//传递post方法
		Map<String, String> map = new HashMap<String, String>();
		map.put("idxc", "0");
		map.put("vname", tmp_title);
		map.put("isopen", String.valueOf(tmp_chk));
		map.put("vno", tmp_user);
		map.put("vimgpath", "");
		map.put("vstartdate", tmp_date);
		map.put("vstartlat", tmp_lat);
		map.put("vstartlng", tmp_lng);
		map.put("vstartadd", tmp_addr);
		map.put("izwtj", tmp_izwtj);

		String returnid=pubfunc.sendPostRequest(c_master_url, map,"utf-8",6);
		if (((pubapplication)this.getApplication()).isNum(returnid)==true)
		{
			// A numeric reply equal to zero, such as "0" or "0.0", means failure. A reply such as
			// "57" is returned as the id, and any non-numeric reply becomes empty.
			if (Float.parseFloat(returnid)==0) returnid="";
		}
		else returnid="";
	    return returnid;
	}
	
	/**
	 * Scratch fields written only by the worker thread while it reads a row. Their values are
	 * copied into the message bundle, so the handler never reads these fields.
	 */
	String tmp_c_id="";
	String tmp_c_user="";
	String tmp_c_title="";
	String tmp_c_pic="";
	String tmp_c_day="";
	String tmp_c_date="";
	String tmp_c_addr="";
	String tmp_c_lat="";
	String tmp_c_lng="";
	String tmp_c_linkid="";
	String tmp_c_tagsort="";	
	String tmp_c_fysort="";
	String tmp_c_fysortlinkid="";
	String tmp_c_fyprice="";
	String tmp_c_fynum="";
	//本次同步已读到的记录autoid，下一批从它之后读，失败的记录留到下次同步
	String c_detail_lastid="0";
	//同步式的数据上行-----------------------------------------------------
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Sent after all the what=1 messages of a batch to the same handler, so it is
				// handled only after every row of that batch has been saved. It then starts the
				// next batch after the last row read. The chain stops when the query returns no
				// rows and code 3 is broadcast.
				case -1:{//为了避免执行不下来，可以重复调用下面程序
					// This starts a new worker thread and returns at once, so the flag below is
					// cleared before any of that batch's what=1 messages are handled.
					xcdetaildataupload();
					((pubapplication)XCBackService.this.getApplication()).c_pub_cur_upflag=false; //没有数据可以同步了
					break;
				}
				case 1:{
					// Every value is read back from the bundle built by the worker thread.
					// thread_c_uppic carries the uploaded picture reference rather than the local
					// path.
					String thread_c_id=msg.getData().getString("thread_c_id");
					String thread_c_user=msg.getData().getString("thread_c_user");
					String thread_c_title=msg.getData().getString("thread_c_title");
					String thread_c_pic=msg.getData().getString("thread_c_pic");
					String thread_c_uppic=msg.getData().getString("thread_c_uppic");
					String thread_c_day=msg.getData().getString("thread_c_day");
					String thread_c_date=msg.getData().getString("thread_c_date");
					String thread_c_addr=msg.getData().getString("thread_c_addr");
					String thread_c_lat=msg.getData().getString("thread_c_lat");
					String thread_c_lng=msg.getData().getString("thread_c_lng");
					String thread_c_linkid=msg.getData().getString("thread_c_linkid");
					String thread_c_tagsort=msg.getData().getString("thread_c_tagsort");
					String thread_c_fysort=msg.getData().getString("thread_c_fysort");
					String thread_c_fysortlinkid=msg.getData().getString("thread_c_fysortlinkid");
					String thread_c_fyprice=msg.getData().getString("thread_c_fyprice");
					String thread_c_fynum=msg.getData().getString("thread_c_fynum");
					uploadThreaddata_save(thread_c_id, thread_c_user, thread_c_title, thread_c_pic, thread_c_uppic, thread_c_day, thread_c_date, thread_c_addr, thread_c_lat, thread_c_lng, thread_c_linkid, thread_c_tagsort, thread_c_fysort, thread_c_fysortlinkid, thread_c_fyprice, thread_c_fynum);
					((pubapplication)XCBackService.this.getApplication()).c_pub_cur_upflag=true; //有数据可以同步了
					break;
				}
			}
		}
	};
	
	//初始化系统数据到网床，并赋于返回的ID
	private void xcdetaildataupload()
	{
		// Each call reads at most ten detail rows after c_detail_lastid on a new thread. The chain
		// continues only through the -1 message handled on the main thread.
		new Thread(new Runnable(){
			@Override
			public void run(){
				Cursor myCursor_read=null;
				try{
					// ifnull turns missing fee fields into '' or 0, so getString returns text
					// rather than null for them.
					String sql="SELECT autoid,vno,vcontext,vimgpath,vtian,drecdate,vrecadd,vreclat,vreclng,auidxc,cRemark1,ifnull(cFYSort,'') as cFYSort,ifnull(cFYSortLinkID,'') as cFYSortLinkID,ifnull(cFYPrice,0) as cFYPrice,ifnull(iFYNum,0) as iFYNum FROM ixvevio_XCdetail where auidxc<>0 and ispush=0 and vno=? and autoid>? order by autoid limit 10";

					myCursor_read = pub_db_read.rawQuery(sql,new String[]{((pubapplication)XCBackService.this.getApplication()).c_pub_cur_user,c_detail_lastid});
					if(myCursor_read.moveToFirst())
			      	{
						do
						{
							tmp_c_id=myCursor_read.getString(myCursor_read.getColumnIndex("autoid"));
							// The last id moves on for every row read, whether it is sent or not.
							// For example, a batch of autoids 3, 5 and 8 leaves it at "8", and the
							// next query asks for autoid>8.
							c_detail_lastid=tmp_c_id;
							tmp_c_user=myCursor_read.getString(myCursor_read.getColumnIndex("vno"));
							tmp_c_title=myCursor_read.getString(myCursor_read.getColumnIndex("vcontext"));
							tmp_c_pic=myCursor_read.getString(myCursor_read.getColumnIndex("vimgpath"));
							tmp_c_day=myCursor_read.getString(myCursor_read.getColumnIndex("vtian"));
							tmp_c_date=myCursor_read.getString(myCursor_read.getColumnIndex("drecdate"));
							tmp_c_addr=myCursor_read.getString(myCursor_read.getColumnIndex("vrecadd"));
							tmp_c_lat=myCursor_read.getString(myCursor_read.getColumnIndex("vreclat"));
							tmp_c_lng=myCursor_read.getString(myCursor_read.getColumnIndex("vreclng"));
							tmp_c_linkid=myCursor_read.getString(myCursor_read.getColumnIndex("auidxc"));
							tmp_c_tagsort=myCursor_read.getString(myCursor_read.getColumnIndex("cRemark1"));
							tmp_c_fysort=myCursor_read.getString(myCursor_read.getColumnIndex("cFYSort")); //最终费用简要说明
							tmp_c_fysortlinkid=myCursor_read.getString(myCursor_read.getColumnIndex("cFYSortLinkID")); //最终费用列表明细
							tmp_c_fyprice=myCursor_read.getString(myCursor_read.getColumnIndex("cFYPrice")); //最终费用合计
							tmp_c_fynum=myCursor_read.getString(myCursor_read.getColumnIndex("iFYNum")); //最终费用人数
							//进行图片上传和数据上传
							String c_uppic="";
							boolean i_isupload=true;
							if (tmp_c_pic.length()!=0)
							{
								if (tmp_c_pic.indexOf("http://")<0){
									c_uppic=((pubapplication)XCBackService.this.getApplication()).uploadPicFile(actionUrl, tmp_c_user, "", tmp_c_pic, tmp_c_id);
									// When the upload reply contains "@$@" after its first
									// character, only the text after the separator is kept as the
									// picture reference; otherwise the whole reply is kept.
									if (c_uppic.indexOf("@$@")>0) {
										String tmp_a_user=c_uppic.substring(0,c_uppic.indexOf("@$@"));
										tmp_a_user=tmp_a_user.substring(0,tmp_a_user.indexOf("_"));
										tmp_a_user=tmp_a_user.substring(tmp_a_user.indexOf("_")+1);
										c_uppic=c_uppic.substring(c_uppic.indexOf("@$@")+3);
									}
									// A failed picture upload skips the row. It stays unpushed and
									// is sent again on the next sync.
									if (c_uppic.length()==0) //图片上传错误，返回空
										i_isupload=false;
								}
							}
							if (i_isupload==true){		//推送生成详细
								// The row goes to the main thread as a message instead of being
								// posted from here, and the handler saves rows in the order they
								// were queued.
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putString("thread_c_id", tmp_c_id);
								msg.getData().putString("thread_c_user", tmp_c_user);
								msg.getData().putString("thread_c_title", tmp_c_title);
								msg.getData().putString("thread_c_pic", tmp_c_pic);
								msg.getData().putString("thread_c_uppic", c_uppic); //推上去的的数据
								msg.getData().putString("thread_c_day", tmp_c_day);
								msg.getData().putString("thread_c_date", tmp_c_date);
								msg.getData().putString("thread_c_addr", tmp_c_addr);
								msg.getData().putString("thread_c_lat", tmp_c_lat);
								msg.getData().putString("thread_c_lng", tmp_c_lng);
								msg.getData().putString("thread_c_linkid", tmp_c_linkid);
								msg.getData().putString("thread_c_tagsort", tmp_c_tagsort);
								msg.getData().putString("thread_c_fysort", tmp_c_fysort);
								msg.getData().putString("thread_c_fysortlinkid", tmp_c_fysortlinkid);
								msg.getData().putString("thread_c_fyprice", tmp_c_fyprice);
								msg.getData().putString("thread_c_fynum", tmp_c_fynum);
								handler.sendMessage(msg);
							}
						}while(myCursor_read.moveToNext());
						Message msg = new Message();
						msg.what = -1;
						handler.sendMessage(msg);
					}
					else sendfinishshow("3","");	//3.没有要同步的数据
					myCursor_read.close();
				}
				catch(Exception e){
		    		// On any error the cursor is closed and the sync ends with code 4.
		    		if (myCursor_read!=null) myCursor_read.close();
		    		sendfinishshow("4","网络错误，更新中断！");	//4.网络连接错误，更新中断
		    	}
			}
		}).start();
	}
	
	/**
	 * Posts one detail row with c_uppic as its picture. On a non-empty server id, it passes the
	 * local autoid and that id to updatelocaldetailpush. Otherwise nothing local is changed here.
	 */
	private void uploadThreaddata_save(String tmp_id, String tmp_user, String tmp_title, String tmp_pic, String c_uppic, String tmp_day, String tmp_date, String tmp_addr, String tmp_lat,String tmp_lng,String tmp_linkid,String tmp_sort,
			String tmp_fysort,String tmp_fysortlinkid,String tmp_fyprice,String tmp_fynum){
		String c_return_id="";
	  	// Exceptions from the post are swallowed and treated like an empty reply.
	  	try{
	  		c_return_id=savedetaildata( tmp_title,tmp_day,tmp_date,tmp_lat,tmp_lng,tmp_addr,c_uppic,tmp_user,tmp_linkid,tmp_sort,tmp_fysort,tmp_fysortlinkid,
	  				tmp_fyprice,tmp_fynum);
	  	}
	  	catch(Exception e){
	  	}

	  	if (c_return_id.length()!=0) { //如果标准情况，直接写状态就可以了
	  		((pubapplication)XCBackService.this.getApplication()).updatelocaldetailpush(tmp_id, c_return_id); 
	  	}
	}
	
	/**
	 * The tmp_id argument is the master's server id and is sent as auidxc, while useridxc is
	 * always sent as "0".
	 */
	private String savedetaildata(String tmp_title,String tmp_tian,String tmp_date,String tmp_lat,String tmp_lng,String tmp_addr,String tmp_pic,String tmp_user,String tmp_id,String tmp_sort,
			String tmp_fysort,String tmp_fysortlinkid,String tmp_fyprice,String tmp_fynum) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("useridxc", "0");
		map.put("vno", tmp_user);
		map.put("vrecadd", tmp_addr);
		map.put("vtian", tmp_tian);
		map.put("drecdate", tmp_date);
		map.put("vreclat", tmp_lat);
		map.put("vreclng", tmp_lng);
		map.put("vcontext", tmp_title);
		map.put("vimgpath", tmp_pic);
		map.put("isweibo", "0");
		map.put("isopen", "1");
		map.put("isimg", "0");
		map.put("auidxc", tmp_id);
		map.put("cSort", tmp_sort);
		map.put("isfengmian", "1");
		//最终费用说明
		map.put("vfysort",tmp_fysort); 
		map.put("vfysortlinkid", tmp_fysortlinkid); 
		map.put("vfyprice", tmp_fyprice);
		map.put("vfynum", tmp_fynum);
		
	    String returnid=pubfunc.sendPostRequest(c_detail_url, map,"utf-8",6);
	    if (((pubapplication)this.getApplication()).isNum(returnid)==true){
	    	// Unlike savemasterdata, this compares text, so only the exact reply "0" counts as
	    	// failure.
	    	if (returnid.equalsIgnoreCase("0")) returnid="";
	    } 
	    else returnid="";
	    
	    return returnid;
	}
	
  	//联网读取文件，获得版本判断数据++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  	private void readwebapkisnews()
  	{
  		// Without a network, no file is read and code 0 is broadcast.
  		if (((pubapplication)this.getApplication()).isNetworkAvailable()==true) //判断网络是否畅通
	    {
	    	try{
	    		//读网络数据
	    		web_update_txt=pubfunc.getContent(updatehttp+uptxtfile, "utf-8", 1);

	    		//读本地数据
	    		try
	    		{
	  	  			// The bundled copy of the update file supplies the local version. If reading
	  	  			// it fails, loc_update_txt stays empty.
	  	  			InputStream in_bb = getResources().openRawResource(R.raw.update);
	  	  			int length = in_bb.available();
	  	  			byte[] buffer = new byte[length];
	  	  			in_bb.read(buffer);
	  	  			loc_update_txt = EncodingUtils.getString(buffer, "UTF-8");
	  	  			in_bb.close();
	    		}
	    		catch(Exception e){
	    			
	    		}
	    		//为了动态的变换主题色+++++++++++++++++++++++
	    		if (web_update_txt.indexOf(cur_logindate)>=0) //日期确定
	    		{
		    		if (web_update_txt.indexOf(cur_logindate+cur_keyend)<0){
		    			c_logindate=web_update_txt.substring(web_update_txt.indexOf(cur_logindate)+cur_logindate.length());
		    			c_logindate=c_logindate.substring(0,c_logindate.indexOf(cur_keyend));
		    		}
	    		}
	    		if (web_update_txt.indexOf(cur_loginbgcolor)>=0) //颜色确定
	    		{
		    		if (web_update_txt.indexOf(cur_loginbgcolor+cur_keyend)<0){
			    		c_loginbgcolor=web_update_txt.substring(web_update_txt.indexOf(cur_loginbgcolor)+cur_loginbgcolor.length());
		    			c_loginbgcolor=c_loginbgcolor.substring(0,c_loginbgcolor.indexOf(cur_keyend));
		    		}
	    		}
	    		// Date and colour are parsed above but stored only here, together with the picture
	    		// URL. So they are saved only when a non-empty picture value is present.
	    		if (web_update_txt.indexOf(cur_loginpic)>=0) //背景确定
	    		{
		    		if (web_update_txt.indexOf(cur_loginpic+cur_keyend)<0){
		    			String c_pic_url=web_update_txt.substring(web_update_txt.indexOf(cur_loginpic)+cur_loginpic.length());
		    			c_pic_url=c_pic_url.substring(0,c_pic_url.indexOf(cur_keyend));
			    		//更新版本信息到系统SQL
		    			((pubapplication)XCBackService.this.getApplication()).UpdateSQLVersion( c_logindate, c_pic_url, "1",c_loginbgcolor,"1","");
		    		}
	    		}
	    		
	    		// The two read flags are written straight into the application object, not into
	    		// the database.
	    		if (web_update_txt.indexOf(cur_dzdp_flag)>=0) //点评是否可读
	    		{
		    		if (web_update_txt.indexOf(cur_dzdp_flag+cur_keyend)<0){
		    			String c_web_flag=web_update_txt.substring(web_update_txt.indexOf(cur_dzdp_flag)+cur_dzdp_flag.length());
		    			((pubapplication)XCBackService.this.getApplication()).mDianPing_App_ReadFlag=c_web_flag.substring(0,c_web_flag.indexOf(cur_keyend));
		    		}
	    		}
	    		
	    		if (web_update_txt.indexOf(cur_istj_flag)>=0) //游玩线路是否可读
	    		{
		    		if (web_update_txt.indexOf(cur_istj_flag+cur_keyend)<0){
		    			String c_web_flag=web_update_txt.substring(web_update_txt.indexOf(cur_istj_flag)+cur_istj_flag.length());
		    			((pubapplication)XCBackService.this.getApplication()).c_pub_Tuijian_ReadFlag=c_web_flag.substring(0,c_web_flag.indexOf(cur_keyend));
		    		}
	    		}
	    		//----------------------------------------

	    		if (web_update_txt.indexOf(cur_version)>=0) //版本
	    		{
		    		String c_web_bb=web_update_txt.substring(web_update_txt.indexOf(cur_version)+cur_version.length());
		    		c_web_bb=c_web_bb.substring(0,c_web_bb.indexOf(cur_keyend));

		    		// If the local file could not be read, its empty text makes this substring
		    		// throw, and the outer catch sends code 0.
		    		String c_loc_bb=loc_update_txt.substring(loc_update_txt.indexOf(cur_version)+cur_version.length());
		    		c_loc_bb=c_loc_bb.substring(0,c_loc_bb.indexOf(cur_keyend));

		    		// This is a substring test. Web "3.2" does not contain local "3.1", so the
		    		// hint is broadcast with code 1. Identical values send code 0.
		    		if (c_web_bb.indexOf(c_loc_bb)<0) //版本不一致
		    		{
		    			if (web_update_txt.indexOf(cur_updatehint)>=0){
		    				String c_web_cc=web_update_txt.substring(web_update_txt.indexOf(cur_updatehint)+cur_updatehint.length());
			    			c_web_cc=c_web_cc.substring(0,c_web_cc.indexOf(cur_keyend));
			    			if (c_web_cc.length()!=0) c_updatehint=c_web_cc;
		    			}
		    			//发送提示更新包
		    			sendfinishshow("1",c_updatehint);
		    		}
		    		else {
	    				sendfinishshow("0","");
		    		}
	    		}
	    		else {
		    		sendfinishshow("0","");
	    		}
	    		
	    	}
	    	catch(Exception e){
	    		sendfinishshow("0","");
	    	}
	    	
	    }
	    else {
    		sendfinishshow("0","");
    	}
  	}
  	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

}
