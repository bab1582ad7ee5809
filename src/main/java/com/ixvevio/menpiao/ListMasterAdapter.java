/*
 * Holds ListViewModel rows added by addListView and builds three row layouts: a footer for type 9,
 * a record row for type 5 and a trip row for every other type. Row pictures load through
 * ImageManager2 as 96x96 centre-cropped thumbnails. Every ImageView that got a picture is
 * remembered in a static list so listrecycleMemory can drop the images later. Changes from
 * addListView, clean and clear appear only after the caller notifies the list.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

//行程列表与广场列表的适配器
public class ListMasterAdapter extends BaseAdapter {
	//列表中显示过图片的控件，退出时释放
	private static List<ImageView> mPicViews = new ArrayList<ImageView>();
	/**
	 * Row order here is display order; getView, getItem and getItemViewType all index it by
	 * position.
	 */
	private final List<ListViewModel> mList = new ArrayList<ListViewModel>();
	private final Activity mContext;
	
	//各界面传入的微信接口、列表、等级图标、加载层与当前用户，行的显示只用到界面本身
	public ListMasterAdapter(IWXAPI api, Activity context, ListView listView, ImageView stationGrade,
			View loadshow, String c_user) {
		mContext = context;
	}
	
	public void addListView(int i_type, String c_id, String c_user, String c_userpic, String c_username,
			String c_title, String c_pic, String c_info, String c_date, String c_tian, String c_num,
			String c_curuser, String c_isoff, String c_isopen, String c_ispush, String c_addr,
			String c_fyprice, String c_izwtj) {
		ListViewModel model = new ListViewModel();
		model.list_model_type = i_type;
		model.list_model_id = c_id;
		model.list_model_user = c_user;
		model.list_model_userpic = c_userpic;
		model.list_model_username = c_username;
		model.list_model_title = c_title;
		model.list_model_pic = c_pic;
		model.list_model_info = c_info;
		model.list_model_date = c_date;
		model.list_model_tian = c_tian;
		model.list_model_num = c_num;
		model.list_model_curuser = c_curuser;
		model.list_model_isoff = c_isoff;
		model.list_model_isopen = c_isopen;
		model.list_model_ispush = c_ispush;
		model.list_model_addr = c_addr;
		model.list_model_fyprice = c_fyprice;
		model.list_model_izwtj = c_izwtj;
		mList.add(model);
	}
	
	//清空列表
	public void clean() {
		mList.clear();
	}
	
	//删除一项
	public void clear(int position) {
		// An out-of-range position is ignored rather than throwing.
		if (position >= 0 && position < mList.size()) mList.remove(position);
	}
	
	public int getCount() {
		return mList.size();
	}
	
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0, 1 and 2), or a
		// recycled view could be handed to the wrong layout.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int tmp_type = mList.get(position).list_model_type;
		// Type 5 maps to 1 and type 9 to 2. Every other type, including 4, shares 0, so the
		// convertView getView receives always comes from a row of the same layout.
		return tmp_type == 5 ? 1 : (tmp_type == 9 ? 2 : 0);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewModel model = mList.get(position);
		if (model.list_model_type == 9) {
			// The footer carries no data, so a recycled one is returned unchanged.
			return convertView != null ? convertView
					: mContext.getLayoutInflater().inflate(R.layout.list_item_footer, parent, false);
		}
		if (model.list_model_type == 5) {
			View v = convertView != null ? convertView
					: mContext.getLayoutInflater().inflate(R.layout.xcsjlist_item, parent, false);
			((TextView) v.findViewById(R.id.txt_xcsj_user)).setText(model.list_model_username);
			((TextView) v.findViewById(R.id.txt_xcsj_text)).setText(model.list_model_title);
			((TextView) v.findViewById(R.id.txt_xcsj_date)).setText(model.list_model_date + " " + model.list_model_addr);
			showpic((ImageView) v.findViewById(R.id.img_xcsj_pic), model.list_model_pic);
			return v;
		}
		View v = convertView != null ? convertView
				: mContext.getLayoutInflater().inflate(R.layout.xcmasterlist_item, parent, false);
		TextView txt_title = (TextView) v.findViewById(R.id.txt_m_xcmasterlist_title);
		TextView txt_price = (TextView) v.findViewById(R.id.txt_m_xcmasterlist_price);
		// An empty user marks the placeholder row. list_model_user must not be null here.
		boolean tmp_isdata = model.list_model_user.length() != 0;
		//没有数据时的默认项
		txt_title.setText(tmp_isdata ? model.list_model_title : "还没有行程，点击下面的“添加”创建新的行程");
		((TextView) v.findViewById(R.id.txt_m_xcmasterlist_date)).setText(model.list_model_date);
		// Either "0" or an empty price shows as free. A price such as "35" is shown with the fee
		// label and the amount.
		txt_price.setText("0".equals(model.list_model_fyprice) || model.list_model_fyprice.length() == 0
				? "免费" : "费用：￥" + model.list_model_fyprice);
		// The price, delete and share controls are hidden only on the placeholder row. They are
		// set visible again on data rows because the view may be a recycled placeholder.
		int tmp_show = tmp_isdata ? View.VISIBLE : View.GONE;
		txt_price.setVisibility(tmp_show);
		v.findViewById(R.id.img_m_xcmasterlist_del).setVisibility(tmp_show);
		v.findViewById(R.id.img_m_xcmasterlist_fx).setVisibility(tmp_show);
		showpic((ImageView) v.findViewById(R.id.img_m_xcmasterlist_pic), model.list_model_pic);
		return v;
	}
	
	private void showpic(ImageView img, String c_pic) {
		// Values of length 0 or 1 count as no picture.
		if (c_pic.length() > 1) {
			img.setImageResource(R.drawable.loading);
			ImageManager2.from(mContext).displayImage(img, c_pic, R.drawable.no_pic, 96, 96, 0, 1);
			// The contains check keeps a recycled view from being listed twice when it is rebound
			// to another row.
			if (!mPicViews.contains(img)) mPicViews.add(img);
		} else {
			// Clearing the tag makes any still-pending load for this view fail the tag check in
			// ImageManager2, so that load cannot overwrite no_pic.
			img.setTag(null);
			img.setImageResource(R.drawable.no_pic);
		}
	}
	
	//释放列表图片 i_lb 1:全部
	public static void listrecycleMemory(int i_lb) {
		// Each tag is cleared first so loads still in flight cannot set an image afterwards. The
		// views are then dropped from the static list.
		for (ImageView img : mPicViews) {
			img.setTag(null);
			img.setImageDrawable(null);
		}
		mPicViews.clear();
	}
}
