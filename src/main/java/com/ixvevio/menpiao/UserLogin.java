/*
 * Logs a user in. It first checks that both fields are filled and the network is up. It then posts
 * the trimmed user name with the MD5 of the password. A reply with at least three "@$@"-separated
 * fields fills the application's current user, nickname and avatar, which are saved before
 * RESULT_OK is returned. A shorter reply means wrong credentials, and an exception shows the
 * network message.
 */
package com.ixvevio.menpiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

//用户登录，登录后的用户保存为当前用户
public class UserLogin extends Activity {
	private String c_login_url = "http://mob.tripsite.example/user/login.asp";
	EditText txt_userlogin_user;
	EditText txt_userlogin_pwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		pubapplication.getInstance().addActivity(this);
		
		txt_userlogin_user = (EditText) findViewById(R.id.txt_userlogin_user);
		txt_userlogin_pwd = (EditText) findViewById(R.id.txt_userlogin_pwd);
		Button btn_userlogin_ok = (Button) findViewById(R.id.btn_userlogin_ok);
		btn_userlogin_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userlogin();
			}
		});
		Button btn_userlogin_return = (Button) findViewById(R.id.btn_userlogin_return);
		btn_userlogin_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void userlogin() {
		pubapplication app = (pubapplication) getApplication();
		String tmp_user = txt_userlogin_user.getText().toString().trim();
		// The password is only checked for length, not trimmed, so spaces count as input and are
		// hashed as typed.
		if (tmp_user.length() == 0 || txt_userlogin_pwd.getText().length() == 0) {
			app.showpubToast("请输入用户名和密码！");
			return;
		}
		if (!app.isNetworkAvailable()) {
			app.showpubToast(getResources().getString(R.string.net_message));
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("c_user", tmp_user);
		// Only the 32-character lowercase MD5 hex of the password is sent.
		map.put("c_pwd", MD5.lowMD5(txt_userlogin_pwd.getText().toString()));
		try {
			//返回 "用户@$@昵称@$@头像"，失败返回0
			String tmp_return = pubfunc.sendPostRequest(c_login_url, map, "utf-8", 6);
			// The -1 limit keeps trailing empty fields, so a reply with an empty avatar still
			// splits into three parts. A bare 0 gives one part and fails the check.
			String[] tmp_user_data = tmp_return.split("@\\$@", -1);
			if (tmp_user_data.length < 3) {
				app.showpubToast("对不起，用户名或密码错误！");
				return;
			}
			app.c_pub_cur_user = tmp_user_data[0];
			app.c_pub_cur_name = tmp_user_data[1];
			app.c_pub_cur_pic = tmp_user_data[2];
			// All three fields are assigned before savecuruser runs.
			app.savecuruser();
			app.showpubToast("登录成功！");
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			app.showpubToast(getResources().getString(R.string.net_message));
		}
	}
}
