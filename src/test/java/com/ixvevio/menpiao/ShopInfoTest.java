/*
 * Opens shopinfo with extras built by shop and checks how it renders the star value, price,
 * address and distance. It also checks that the picture is loaded from the stub server and that
 * tapping the phone number starts a dial intent. Only the star and distance strings differ between
 * cases.
 */
package com.ixvevio.menpiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

//店铺信息
public class ShopInfoTest extends AppTest {
	
	Bundle shop(String star, String dist) {
		Bundle b = new Bundle();
		b.putString("c_m_title", "故宫博物院");
		b.putString("c_m_pic", "http://img.tripsite.example/down/place.png");
		b.putString("c_m_star", star);
		b.putString("c_m_price", "60");
		b.putString("c_m_service", "世界文化遗产");
		b.putString("c_m_add", "北京市东城区景山前街4号");
		b.putString("c_m_tel", "010-85007421");
		b.putString("c_m_dist", dist);
		return b;
	}
	
	//各字段、网络图片、拨号
	@Test
	public void showsFieldsPictureAndDials() throws Exception {
		final shopinfo s = open(shopinfo.class, shop("4.5", "1121")).get();
		assertEquals("四星半", ((TextView) s.findViewById(R.id.txt_shopinfo_star)).getText().toString());
		assertEquals("人均：￥60", ((TextView) s.findViewById(R.id.txt_shopinfo_price)).getText().toString());
		assertEquals("地址：北京市东城区景山前街4号", ((TextView) s.findViewById(R.id.txt_shopinfo_address)).getText().toString());
		assertEquals("距离当前位置 1121 米", ((TextView) s.findViewById(R.id.txt_shopinfo_dist)).getText().toString());
		final ImageView pic = (ImageView) s.findViewById(R.id.img_shopinfo_pic);
		// Waits until the view holds a decoded bitmap that was not created from a resource id,
		// which is the downloaded picture. Its width of 120 is then checked.
		waitfor(() -> pic.getDrawable() instanceof BitmapDrawable && shadowOf(pic.getDrawable()).getCreatedFromResId() <= 0);
		assertEquals(120, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		
		s.findViewById(R.id.txt_shopinfo_tel).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-85007421", dial.getDataString());
	}
	
	//星级按原文匹配，未知值为三星半；距离-1不显示
	@Test
	public void starLabelsAndHiddenDistance() {
		// Labels match the exact text, so 5 and 4.50 fall back to 三星半, even though they equal 5.0
		// and 4.5 as numbers.
		String[][] cases = {{"5.0", "五星"}, {"0.0", "无星"}, {"0.5", "半星"}, {"5", "三星半"}, {"4.50", "三星半"}};
		for (String[] c : cases) {
			shopinfo s = open(shopinfo.class, shop(c[0], "-1")).get();
			assertEquals(c[0], c[1], ((TextView) s.findViewById(R.id.txt_shopinfo_star)).getText().toString());
			assertEquals(View.GONE, s.findViewById(R.id.txt_shopinfo_dist).getVisibility());
		}
	}
}
