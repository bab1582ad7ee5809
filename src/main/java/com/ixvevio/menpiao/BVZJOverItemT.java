/*
 * Fetches a list of places tied to the current user number as XML, signed with a per-day hash, and
 * shows each place as a map item with a pin bitmap. The constructor loads the data and then calls
 * populate so the base overlay can read size and createItem. Each title packs category, id, name,
 * info and picture path joined by "@$@". onTap(int) splits it to fill the popup held by mapview,
 * loading the picture from a local file or through ImageManager2, and a tap on the map hides the
 * popup. The hint text reports how many places were loaded.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BVZJOverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	private Context mMapcontext;
	/**
	 * Category and id of the last tapped item, set by onTap(int) and empty until then.
	 */
	static String c_overitem_lb="";
	static String c_overitem_id="";
	public BVZJOverItemT(Drawable marker,Context context) throws Exception {
		super(boundCenterBottom(marker));
		mMapcontext=context;
		this.marker=marker;
		readmapviewxmldata();
		populate();
	}
	//系统当前时间
	public String GetNowDate_tmp(int mdate)
	{  
	    Date currentTime = new Date();  
	    SimpleDateFormat formatter=null;
	    if(mdate==1)
	    	formatter = new SimpleDateFormat("yyyy-MM-dd"); 
	    else if(mdate==2)
	    	formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    else if(mdate==3)
	    	formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa");
	    String dateString = formatter.format(currentTime);  
	    return dateString;  
	}
	/**
	 * @throws Exception 
	 * @说明 载入景区列表
	 */
	//加载旅行足迹
	private void readmapviewxmldata() throws Exception{
		//参数c_ac为校验串，参数c_acdate为当前日期(年-月-日)
    	String c_ac=MD5.lowMD5("YOUR_USERLIST_SALT_"+GetNowDate_tmp(1));
		BBHttpClient tmp_httpclient=new BBHttpClient();
		// c_sort carries mapview's current category and c_listid its current user number.
		String xml =tmp_httpclient.HttpClient_httpGet("http://m.travelapp.example/user/userlist.asp",
				"c_sort="+mapview.c_cur_lb+"&c_listid="+mapview.c_cur_userno+"&c_ac="+c_ac+"&c_acdate="+GetNowDate_tmp(1));
		//解释景点XML
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		//禁止DOCTYPE，防止外部实体注入
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			dbf.setExpandEntityReferences(false);
		}
		DocumentBuilder builder= dbf.newDocumentBuilder();
		InputStream xmlstream = new ByteArrayInputStream(xml.getBytes());
		Document doc = builder.parse(xmlstream);
		Element root=doc.getDocumentElement();
		// date_count must be present. A value of zero or less adds no items and leaves the hint
		// text unchanged.
		String chk_datecount=root.getElementsByTagName("date_count").item(0).getFirstChild().getNodeValue();
		if(Float.parseFloat(chk_datecount)>0)
		{
			NodeList lists=root.getElementsByTagName("lists");
			for (int i=0;i<lists.getLength();i++) {
				Element list=(Element)lists.item(i);
	        	String c_tmp_mid=list.getElementsByTagName("c_id").item(0).getFirstChild().getNodeValue();	
	        	String c_tmp_mname=list.getElementsByTagName("c_name").item(0).getFirstChild().getNodeValue();
	        	String c_tmp_minfo=list.getElementsByTagName("c_info").item(0).getFirstChild().getNodeValue();
	        	String c_tmp_mpic=list.getElementsByTagName("c_pic").item(0).getFirstChild().getNodeValue();
	        	String c_tmp_mlat=list.getElementsByTagName("c_lat").item(0).getFirstChild().getNodeValue();
	        	String c_tmp_mlng=list.getElementsByTagName("c_lng").item(0).getFirstChild().getNodeValue(); 
	        	
	        	// Latitude is shifted by 0.006 and longitude by 0.0065 before scaling to integer
	        	// millionths, unlike the other overlay, which shifts both by 0.006.
	        	GeoPoint c_point=new GeoPoint((int)((Float.parseFloat(c_tmp_mlat)+0.006)*1E6),(int)((Float.parseFloat(c_tmp_mlng)+0.0065)*1E6));
	        	// The title layout is lb@$@id@$@name@$@info@$@pic and the snippet is just the
	        	// name; onTap(int) splits the title in this order.
	        	mGeoList.add(new OverlayItem(c_point,mapview.c_cur_lb+"@$@"+c_tmp_mid+"@$@"+c_tmp_mname+"@$@"+c_tmp_minfo+"@$@"+c_tmp_mpic,c_tmp_mname));	
			}
			// Category 13 selects the wording for places already visited and any other value the
			// wording for places wished for; both include the count of lists elements.
			if(mapview.c_cur_lb==13)
				mapview.txt_mapview_maphint.setText("下面列出了"+mapview.c_cur_userta+"去过的"+String.valueOf(lists.getLength())+"个景点分布图！");
			else
				mapview.txt_mapview_maphint.setText("下面列出了"+mapview.c_cur_userta+"想去的"+String.valueOf(lists.getLength())+"个景点分布图！");
		}
	}
	/**
	 * Draws mapview.mselectpoi 20 pixels left of and 30 above each item's screen point, last item
	 * first, then the superclass markers on top.
	 */
	public void draw(Canvas canvas,MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		int myindex=size()-1;
		while(myindex>=0)//索引从最后一个开始。否则有遮盖新盖旧的现象
		{	//draw right box and strings
			  OverlayItem overLayItem=getItem(myindex);
			  Point point= projection.toPixels(overLayItem.getPoint(), null);
			  Paint paint2 = new Paint();
			  paint2.setStyle(Style.FILL);
			  	canvas.drawBitmap(mapview.mselectpoi, point.x-20, point.y-30, paint2);	
			  myindex--;
		}
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
	
	@Override
	protected boolean onTap(int i) {
		setFocus(mGeoList.get(i));
		GeoPoint pt=mGeoList.get(i).getPoint(); 
		String c_tmp_title=mGeoList.get(i).getTitle();
		String c_tmp_lb="";
		String c_tmp_id="";
		String c_tmp_name="";
		String c_tmp_info="";
		String c_tmp_pic="";
		// Without a separator after a non-empty first part, all five parts stay empty and the
		// picture is hidden. A name or info that contains the separator would shift every later
		// field.
		if(c_tmp_title.indexOf("@$@")>0)
		{
			c_tmp_lb=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
			c_tmp_title=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
			c_tmp_id=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
			c_tmp_title=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
			c_tmp_name=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
			c_tmp_title=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
			c_tmp_info=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
			// The picture path is everything after the fourth separator, so it may be empty.
			c_tmp_pic=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
		}
		c_overitem_lb=c_tmp_lb;
		c_overitem_id=c_tmp_id;
		//移动到目的地
		mapview.mZJMapView.updateViewLayout(mapview.mZJPopView, 
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,pt, 
						MapView.LayoutParams.BOTTOM_CENTER));
		mapview.mZJPopView.setVisibility(View.VISIBLE);
		TextView mPopTitle=(TextView)mapview.mZJPopView.findViewById(R.id.txt_xcpopview_title);
		TextView mPopInfo=(TextView)mapview.mZJPopView.findViewById(R.id.txt_xcpopview_date);
		ImageView mPopPic=(ImageView)mapview.mZJPopView.findViewById(R.id.img_xcpopview_pic);
		Button mPopBtnpaogao=(Button)mapview.mZJPopView.findViewById(R.id.btn_xcpopview_zbbg);
		Button mPopBtndiary=(Button)mapview.mZJPopView.findViewById(R.id.btn_xcpopview_zbjd);
		// Both buttons are hidden in this popup for every item.
		mPopBtnpaogao.setVisibility(View.GONE);
		mPopBtndiary.setVisibility(View.GONE);
		mPopTitle.setText(" "+mGeoList.get(i).getSnippet()+" ");
		mPopInfo.setText(c_tmp_info);
		//直接显示图片
    	if(c_tmp_pic.length()!=0)
    	{
    		mPopPic.setVisibility(View.VISIBLE);
    		// Paths containing /sdcard/ are decoded straight from that file; any other path goes
    		// to ImageManager2 along with the loading drawable.
    		if(c_tmp_pic.indexOf("/sdcard/")>=0)
    		{
	            Bitmap mBitmap = BitmapFactory.decodeFile(c_tmp_pic, null);
	            mPopPic.setImageBitmap(mBitmap);
    		}
    		else
    		{
	    		ImageManager2.from(mMapcontext).displayImage(
    	    			mPopPic, c_tmp_pic, R.drawable.loading, 100,100,0);
    		}
    	}
    	else
    		mPopPic.setVisibility(View.GONE);
		return true;
	}
	/**
	 * Hides the popup before the superclass handles the tap, so only a hit on an item shows it
	 * again through onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		//隐藏弹出窗口
		mapview.mZJPopView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}		
}
