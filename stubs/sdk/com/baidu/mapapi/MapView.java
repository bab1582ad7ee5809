// 百度地图 SDK 的简单替身（这里没有地图渲染器）：MapView 是一块浅色空白画布，按顺序画各图层；
// 轻点（按下后抬起、没怎么移动）换算成 GeoPoint，从最后一个图层往前交给 onTap，直到有图层返回 true。
// 子 View 按 MapView.LayoutParams 摆放：没有坐标时放在 x/y，有坐标时放在投影点，再按对齐方式调整。
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000); // 默认北京
	private int mZoom = 12;
	private boolean mZoomControls;
	private float mDownX, mDownY;
	private boolean mTapping;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stored; unlike the SDK view, no zoom buttons are ever shown when this is on.
		mZoomControls = on;
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public Projection getProjection() {
		return mProjection;
	}

	// MapController 用：改中心/缩放后，按坐标摆放的子 View 要跟着移动
	void setZoomAndCenter(int zoom, GeoPoint center) {
		mZoom = zoom;
		if (center != null) {
			mCenter = center;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
			o.draw(canvas, this, false);
		}
	}

	/**
	 * Dragging never pans or zooms the map here, unlike the SDK view; a move only cancels the
	 * pending tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		int a = e.getActionMasked();
		if (a == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
			mTapping = true;
		} else {
			// 移动超过 slop 或被取消就不算轻点
			mTapping &= a != MotionEvent.ACTION_CANCEL
					&& Math.abs(e.getX() - mDownX) <= slop && Math.abs(e.getY() - mDownY) <= slop;
		}
		if (a == MotionEvent.ACTION_UP && mTapping) {
			mTapping = false;
			GeoPoint p = mProjection.fromPixels(Math.round(e.getX()), Math.round(e.getY()));
			List<Overlay> list = new ArrayList<Overlay>(mOverlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (lp.point != null) {
				mProjection.toPixels(lp.point, pt);
			} else {
				pt.set(lp.x, lp.y);
			}
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = hg == Gravity.CENTER_HORIZONTAL ? pt.x - w / 2 : hg == Gravity.RIGHT ? pt.x - w : pt.x;
			int top = vg == Gravity.CENTER_VERTICAL ? pt.y - h / 2 : vg == Gravity.BOTTOM ? pt.y - h : pt.y;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = super.generateLayoutParams(attrs);
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams ? p : new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT; // 51
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 81
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
