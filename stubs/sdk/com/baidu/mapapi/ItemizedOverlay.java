// 百度地图 SDK 的简单替身（这里没有地图渲染器）：一组标注的图层。populate() 把 size()/createItem(i)
// 读进列表；draw 在每个标注的投影点画默认图标；onTap 按图标范围（至少 24px 半径）做点击测试。
// 绘制顺序是从最后一个到第 0 个（第 0 个在最上面），点击测试从第 0 个开始。
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int MIN_TOUCH = 24; // 最小点击半径（像素）
	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	// 底边中点放在 (0,0)
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = Math.max(0, d.getIntrinsicWidth()), h = Math.max(0, d.getIntrinsicHeight());
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	// 中心放在 (0,0)
	protected static Drawable boundCenter(Drawable d) {
		if (d != null) {
			int w = Math.max(0, d.getIntrinsicWidth()), h = Math.max(0, d.getIntrinsicHeight());
			d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return d;
	}

	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public abstract int size();

	protected abstract Item createItem(int i);

	public void setFocus(Item item) {
		mFocus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection proj = mapView.getProjection();
		Point tap = proj.toPixels(p, null);
		Rect b = mMarker != null ? mMarker.getBounds() : new Rect();
		Point pt = new Point();
		for (int i = 0; i < mItems.size(); i++) {
			proj.toPixels(mItems.get(i).getPoint(), pt);
			Rect hit = new Rect(Math.min(b.left, -MIN_TOUCH), Math.min(b.top, -MIN_TOUCH),
					Math.max(b.right, MIN_TOUCH), Math.max(b.bottom, MIN_TOUCH));
			hit.offset(pt.x, pt.y);
			if (hit.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mMarker == null) {
			return;
		}
		Projection proj = mapView.getProjection();
		Point pt = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			proj.toPixels(mItems.get(i).getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}
}
