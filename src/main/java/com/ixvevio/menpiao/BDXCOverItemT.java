/*
 * Loads a list of hotels and sights as XML over HTTP, turns each entry into a map overlay item,
 * and paints a label bitmap and name beside each one. The constructor fetches and parses the data,
 * then calls populate so the base overlay can pull items through size and createItem. Each item's
 * title packs category, id, link id and display text joined by "@$@", and draw and onTap split it
 * apart again. Tapping an item moves and fills the shared popup held by XCDetailListMap and
 * records that item in the static fields, while a tap on the map hides the popup.
 */
package com.ixvevio.menpiao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BDXCOverItemT extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mSCGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	/**
	 * These static fields hold the category, id, link id and coordinates of the last tapped item,
	 * written only by onTap(int); they stay empty or zero until a tap.
	 */
	static String c_overitem_xc_lb="";
	static String c_overitem_xc_id="";
	static String c_overitem_xc_linkid="";
	static double c_overitem_xc_lat=0,c_overitem_xc_lng=0;
	/**
	 * Order matters here: the list must be filled before populate, because populate reads size and
	 * createItem. Any network or parse failure escapes as Exception, so no overlay is built.
	 */
	public BDXCOverItemT(Drawable marker,Context context) throws Exception {
		super(boundCenterBottom(marker));
		this.marker=marker;
		readmapxmldata();
		populate();
	}
	/**
	 * @throws Exception 
	 * @说明 载入景区列表
	 */
	Cursor myCursor_read,myCursor_insert;
	/**
	 * Sends c_lb as c_xc_map_lb and c_xc_map_cs joined with no separator, parses the reply and
	 * adds one OverlayItem per lists element. Every child tag read below must exist and have text,
	 * otherwise item(0) or getFirstChild gives null and the whole load fails.
	 */
	private void readmapxmldata() throws Exception{
		BBHttpClient tmp_httpclient=new BBHttpClient();
		String xml =tmp_httpclient.HttpClient_httpGet(XCDetailListMap.c_domain+"map/webmapdate.asp","c_lb="+XCDetailListMap.c_xc_map_lb+XCDetailListMap.c_xc_map_cs);
		//解释景点XML
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		//禁止DOCTYPE，防止外部实体注入
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// This is reached only when the parser lacks that feature; entity references are then
			// left unexpanded instead.
			dbf.setExpandEntityReferences(false);
		}
		DocumentBuilder builder= dbf.newDocumentBuilder();
		// The reply string is turned back into bytes with the platform default charset before
		// parsing.
		InputStream xmlstream = new ByteArrayInputStream(xml.getBytes());
		Document doc = builder.parse(xmlstream);
		Element root=doc.getDocumentElement();
		NodeList lists=root.getElementsByTagName("lists");
		for (int i=0;i<lists.getLength();i++) {
			Element list=(Element)lists.item(i);
        	String c_lb=list.getElementsByTagName("c_lb").item(0).getFirstChild().getNodeValue();	
        	String c_name=list.getElementsByTagName("c_name").item(0).getFirstChild().getNodeValue();
        	String c_price=list.getElementsByTagName("c_price").item(0).getFirstChild().getNodeValue();
        	String c_id=list.getElementsByTagName("c_id").item(0).getFirstChild().getNodeValue();
        	String c_linkid=list.getElementsByTagName("c_linkid").item(0).getFirstChild().getNodeValue();
        	String c_lat=list.getElementsByTagName("c_lat").item(0).getFirstChild().getNodeValue();
        	String c_lng=list.getElementsByTagName("c_lng").item(0).getFirstChild().getNodeValue(); 
        	String c_star=list.getElementsByTagName("c_xj").item(0).getFirstChild().getNodeValue(); 
        	String c_lx=list.getElementsByTagName("c_lx").item(0).getFirstChild().getNodeValue(); 
        	String c_tel=list.getElementsByTagName("c_tel").item(0).getFirstChild().getNodeValue(); 
        	String c_add=list.getElementsByTagName("c_add").item(0).getFirstChild().getNodeValue(); 
        	  
        	String c_tmp_show_a="";
        	String c_tmp_show_b="";
        	String c_tmp_show_b1="";
        	// Category 1 is treated as a hotel: the snippet gets a starting price, and the title
        	// tail gets the price plus a star or brand tag.
        	if(Integer.parseInt(c_lb)==1) //酒店显示星级
        	{
        		c_tmp_show_a="￥"+c_price+"元起";
        		// Only star values 2 to 6 produce a tag; any other value leaves the tag empty.
        		switch(Integer.parseInt(c_star)) //星级处理
	    		{
	    		case 2:
	    			c_tmp_show_b1="(二星)";
	    			break;
	    		case 3:
	    			c_tmp_show_b1="(三星)";
	    			break;
	    		case 4:
	    			c_tmp_show_b1="(四星)";
	    			break;
	    		case 5:
	    			c_tmp_show_b1="(五星)";
	    			break;
	    		case 6:
	    			c_tmp_show_b1="(六星)";
	    			break;	    			
	    		}
        		
				// A brand keyword in the name replaces the star tag. The first match in this chain
				// wins, and some different keywords map to the same tag.
				if(c_name.indexOf("如家")>=0)
					c_tmp_show_b1="(如家)";
				else if(c_name.indexOf("七天")>=0)
					c_tmp_show_b1="(7天)";
				else if(c_name.indexOf("7天")>=0)
					c_tmp_show_b1="(7天)";
				else if(c_name.indexOf("汉庭")>=0)
					c_tmp_show_b1="(汉庭)";
				else if(c_name.indexOf("锦江")>=0)
					c_tmp_show_b1="(锦江)";
				else if(c_name.indexOf("莫泰")>=0)
					c_tmp_show_b1="(莫泰)";
				else if(c_name.indexOf("格林豪泰")>=0)
					c_tmp_show_b1="(豪泰)";
				else if(c_name.indexOf("24K")>=0)
					c_tmp_show_b1="(如家)";	
				else if(c_name.indexOf("速八")>=0)
					c_tmp_show_b1="(速8)";	
				else if(c_name.indexOf("速8")>=0)
					c_tmp_show_b1="(速8)";										
				else if(c_name.indexOf("洲际")>=0)
					c_tmp_show_b1="(洲际)";	
				else if(c_name.indexOf("雅高")>=0)
					c_tmp_show_b1="(雅高)";	
				else if(c_name.indexOf("久悦")>=0)
					c_tmp_show_b1="(久悦)";	
				else if(c_name.indexOf("宜居")>=0)
					c_tmp_show_b1="(宜居)";								
				else if(c_name.indexOf("怡莱")>=0)
					c_tmp_show_b1="(怡莱)";	
				else if(c_name.indexOf("雅阁")>=0)
					c_tmp_show_b1="(雅阁)";	
				else if(c_name.indexOf("布丁")>=0)
					c_tmp_show_b1="(布丁)";	
				// Example: price 199, star 3 and no brand keyword give the title tail ￥199(三星) and
				// a snippet ending in ￥199元起.
				c_tmp_show_b="￥"+c_price+c_tmp_show_b1;
        	}
        	else //非酒店显示详情
        	{
	    		// A zero id adds no ticket price, so the snippet is just the name plus a trailing
	    		// space.
	    		if(Integer.parseInt(c_id)!=0)
					c_tmp_show_a="\n ￥"+c_price+"元(门票)";
	    		c_tmp_show_b=c_name;
        	}
        	// Both coordinates are shifted by 0.006 and scaled to integer millionths. For example,
        	// lat 30.5 becomes about 30506000, and float rounding may move the last digits.
        	GeoPoint c_point=new GeoPoint((int)((Float.parseFloat(c_lat)+0.006)*1000000),
        			(int)((Float.parseFloat(c_lng)+0.006)*1000000));
        	// The title layout is lb@$@id@$@linkid@$@display and the snippet is the name plus the
        	// price text; draw and onTap both rely on this field order.
        	mSCGeoList.add(new OverlayItem(c_point,c_lb+"@$@"+c_id+"@$@"+c_linkid+"@$@"
        			+c_tmp_show_b
        			,c_name+" "+c_tmp_show_a));
		}			
	}
	/**
	 * Paints a background bitmap and white text for each item, then lets the superclass draw the
	 * markers.
	 */
	public void draw(Canvas canvas,MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// Walking backwards means item 0 is painted last, so earlier items cover later ones where
		// they overlap.
		int myindex=size()-1;//索引从最后一个开始。否则有遮盖新盖旧的现象
		String c_tmp_title="";
		while(myindex>=0)//size()
		{	//draw right box and strings
			String c_overitem_lb="";
			String c_overitem_id="";
			String c_overitem_name="";
			c_tmp_title="";
			  OverlayItem overLayItem=getItem(myindex);
			  c_tmp_title=overLayItem.getTitle();
			  // The separator must follow a non-empty category. Without it, the category and name
			  // stay empty.
			  if(c_tmp_title.indexOf("@$@")>0)
				{
					// Trace for 1@$@42@$@7@$@Lake: lb becomes 1 and the rest is 42@$@7@$@Lake.
					// c_overitem_id then takes 7@$@Lake and the name takes Lake, so the name is
					// the display text and the id variable holds only an intermediate string.
					c_overitem_lb=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
					c_tmp_title=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
					c_overitem_id=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
					c_overitem_name=c_overitem_id.substring(c_overitem_id.indexOf("@$@")+3);
				}
			  Point point= projection.toPixels(overLayItem.getPoint(), null);
			  Paint paint2 = new Paint();
			  paint2.setStyle(Style.FILL);	
			  // A nonzero c_pmset_flag selects the larger layout, with 78-pixel bitmap offsets and
			  // 14-size text instead of 48-pixel offsets and 11-size text.
			  if(XCDetailListMap.c_pmset_flag!=0)
			  {
				  // Hotels always get the hotel bitmap, and other items get a wider bitmap as the
				  // name grows. For example, a 9-character name gets mBitXCjd3 in both layouts (at
				  // least 8 here, more than 7 below).
				  if(Integer.parseInt(c_overitem_lb)==1) //酒店
					  canvas.drawBitmap(XCDetailListMap.mBitXChotel, point.x-78, point.y-16, paint2);	
				  else if(c_overitem_name.length()>=16)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd5, point.x-78, point.y-16, paint2);
				  else if(c_overitem_name.length()>=12)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd4, point.x-78, point.y-16, paint2);
				  else if(c_overitem_name.length()>=8)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd3, point.x-78, point.y-16, paint2);	
				  else if(c_overitem_name.length()>=5)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd2, point.x-78, point.y-16, paint2);						  
				  else
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd, point.x-78, point.y-16, paint2);	
			  }
			  else  
			  {
				  if(Integer.parseInt(c_overitem_lb)==1) //酒店
					  canvas.drawBitmap(XCDetailListMap.mBitXChotel, point.x-48, point.y-14, paint2);	
				  else if(c_overitem_name.length()>13)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd5, point.x-48, point.y-13, paint2);
				  else if(c_overitem_name.length()>10)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd4, point.x-48, point.y-13, paint2);
				  else if(c_overitem_name.length()>7)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd3, point.x-48, point.y-13, paint2);	
				  else if(c_overitem_name.length()>4)
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd2, point.x-48, point.y-13, paint2);						  
				  else
					  canvas.drawBitmap(XCDetailListMap.mBitXCjd, point.x-48, point.y-13, paint2);	  
			  }
			//绘制文字
			  Paint paint = new Paint();  
			  paint.setAntiAlias(true);  
			  paint.setColor(Color.WHITE);  
			  if(XCDetailListMap.c_pmset_flag!=0)
			  {
				  paint.setTextSize(14); 
				  // The text sits on the item's y, with its x pulled further left for hotels than
				  // for other items.
				  if(Integer.parseInt(c_overitem_lb)==1) //酒店
					  canvas.drawText(c_overitem_name, point.x-76, point.y, paint);
				  else
					  canvas.drawText(c_overitem_name, point.x-50, point.y, paint);
			  }
			  else 
			  {
				  paint.setTextSize(11); 
				  if(Integer.parseInt(c_overitem_lb)==1) //酒店
					  canvas.drawText(c_overitem_name, point.x-46, point.y, paint);
				  else
					  canvas.drawText(c_overitem_name, point.x-28, point.y, paint);
			  }
			  myindex--;
		}
		// Markers are drawn after the labels, so they sit on top of them.
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		// Returns the stored item for populate to read, by index from 0 up to size minus 1.
		return mSCGeoList.get(i);
	}

	@Override
	public int size() {
		return mSCGeoList.size();
	}
	
	/**
	 * Shows the popup at the tapped item and copies its category, id, link id and coordinates into
	 * the static fields for other code to read.
	 */
	@Override
	protected boolean onTap(int i) {
		// The popup is anchored at the item's point, bottom centre.
		setFocus(mSCGeoList.get(i));
		GeoPoint pt=mSCGeoList.get(i).getPoint(); 
		//移动到目的地
		XCDetailListMap.mXCMapView.updateViewLayout(XCDetailListMap.mSCPopView, 
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,pt, 
						MapView.LayoutParams.BOTTOM_CENTER));
		XCDetailListMap.mSCPopView.setVisibility(View.VISIBLE);
		TextView mTextView=(TextView)XCDetailListMap.mSCPopView.findViewById(R.id.txtView);
		mTextView.setText(" "+mSCGeoList.get(i).getSnippet()+" ");
		// These locals shadow the static fields of the same names, which is why the copies below
		// are qualified with the class name.
		String c_overitem_xc_lb="";
		String c_overitem_xc_id="";
		String c_overitem_xc_linkid="";
		String c_tmp_title=mSCGeoList.get(i).getTitle();
		// Here the title is cut field by field, so 1@$@42@$@7@$@Lake gives lb 1, id 42 and link id
		// 7, and the display text is dropped.
		if(c_tmp_title.indexOf("@$@")>0)
		{
			c_overitem_xc_lb=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
			c_tmp_title=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
			c_overitem_xc_id=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
			c_tmp_title=c_tmp_title.substring(c_tmp_title.indexOf("@$@")+3);
			c_overitem_xc_linkid=c_tmp_title.substring(0,c_tmp_title.indexOf("@$@"));
		}
		BDXCOverItemT.c_overitem_xc_lb=c_overitem_xc_lb;
		BDXCOverItemT.c_overitem_xc_id=c_overitem_xc_id;
		BDXCOverItemT.c_overitem_xc_linkid=c_overitem_xc_linkid;
		// Coordinates are read back from millionths, so they still include the 0.006 shift added
		// when loading.
		c_overitem_xc_lat=pt.getLatitudeE6()/1E6;
		c_overitem_xc_lng=pt.getLongitudeE6()/1E6;
		// Returning true marks the tap as handled.
		return true;
	}

	/**
	 * The popup is hidden first; when the tap hits an item, the superclass then reaches
	 * onTap(int), which shows the popup again.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		//隐藏弹出窗口
		XCDetailListMap.mSCPopView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}	

}
