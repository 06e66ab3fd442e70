package com.netease.ntunisdk.base.protocol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the page that the dialog hands it; a horizontal swipe turns the page.
 */
public class ProtocolContentView extends View {
	private static final int SWIPE_MIN_PX = 50;

	private ProtocolDialog mDialog;
	private StaticLayout mLayout;
	private float mDownX;

	public ProtocolContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialog(ProtocolDialog dialog) {
		mDialog = dialog;
	}

	public void setLayout(StaticLayout layout) {
		mLayout = layout;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLayout != null) {
			mLayout.draw(canvas);
		}
	}

	/** A swipe to the left shows the next page, a swipe to the right the previous one. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP && mDialog != null) {
			float dx = event.getX() - mDownX;
			if (dx <= -SWIPE_MIN_PX) {
				mDialog.nextPage();
			} else if (dx >= SWIPE_MIN_PX) {
				mDialog.prePage();
			}
		}
		return true;
	}
}
