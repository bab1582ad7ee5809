/*
 * Plain holder for one list row. ListMasterAdapter.addListView fills it field by field and getView
 * reads it back. The fields are package-private and start as null or 0.
 */
package com.ixvevio.menpiao;

//列表项数据
public class ListViewModel {
	int list_model_type;	//4:行程 5:广场记录 9:加载更多
	String list_model_id;
	String list_model_user;
	String list_model_userpic;
	String list_model_username;
	String list_model_title;
	String list_model_pic;
	String list_model_info;	//id@$@用户@$@标题...
	String list_model_date;
	String list_model_tian;
	String list_model_num;
	String list_model_curuser;
	String list_model_isoff;
	String list_model_isopen;
	String list_model_ispush;
	String list_model_addr;
	String list_model_fyprice;
	String list_model_izwtj;
}
