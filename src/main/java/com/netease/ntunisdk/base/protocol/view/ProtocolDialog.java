/*
 * Shows agreement text in a non-cancelable dialog, split into pages that fit the text view instead
 * of scrolling. show() parses the HTML, builds the layout and buttons, and sizes the window. Once
 * the text view is measured, a pre-draw callback lays out the whole text, derives the lines per
 * page and the page count, and builds page 1. Later pages are built lazily by createTextPage as
 * the user moves forward and cached in mPageList, so going back reuses them. mCurPage,
 * mShowedLastCharPos and mTotalPage are shared by these steps and must move together. Button
 * clicks report a code to SdkBase.protocolFinish and dismiss, and the USER_COMPACT_OPEN property
 * records whether the dialog is open.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.protocol.data.GlobalInfo;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;

import java.util.ArrayList;

public class ProtocolDialog implements View.OnClickListener {

	private final static String TAG = "UniSDK-protocol-dialog";
	
	/** 字体大小 */
	private static final int TEXT_PAINT_SIZE = 14;
	/**
	 * Measured size of the content view in pixels, captured once per show(). Every page layout
	 * uses this width, and the number of lines per page comes from this height.
	 */
	private int mTextViewWidth;
	private int mTextViewHeight;
	/** 总页数 */
	private int mTotalPage;
	/** 当前页数 */
	private int mCurPage;

	/**
	 * Draws whichever StaticLayout is handed to setLayout, and also gets a reference back to this
	 * dialog.
	 */
	private ProtocolContentView mContentTextView;

	/** 页面内容集合 */
	private ArrayList<StaticLayout> mPageList;
	/**
	 * The arrows' visibility doubles as the paging state: prePage and nextPage do nothing while
	 * their arrow is not VISIBLE.
	 */
	private ImageView mLeftPageBtn;
	private ImageView mRightPageBtn;
	/** 是否还有下一页 */
	private boolean mHasNextPage;
	/** 页码框 */
	private TextView mPageTextView;

	private WindowManager.LayoutParams mDialogLayoutParams;
	/**
	 * The Spanned result of Html.fromHtml; every page is a subSequence of it, so the character
	 * offsets used here and in the layouts agree.
	 */
	private CharSequence mContentText;
	private int mContentTextLength;
	/** 页面内容已显示到的字符位置 */
	private int mShowedLastCharPos;
	/** 全部文本的排版 */
	private StaticLayout unShowWholeLayout;
	/** 每页的行数 */
	private int pageLine = 0;
	/** 画笔 */
	private TextPaint mTextPaint;
	/**
	 * Makes initTextPage run once per show() even though the pre-draw listener fires on every
	 * frame; show() resets it.
	 */
	private boolean mInitPageFlag = false;

	private String mUid;
	/**
	 * Rebuilt on every show(), so a fresh layout and new listeners replace the old ones each time.
	 */
	private Dialog mDialog;
	
	private Activity mActivity;
	private GlobalInfo mGlobalInfo; // 可以为null
	
	
	public ProtocolDialog(Activity activity) {
		this(activity, "");
	}
	
	public ProtocolDialog(Activity activity, String uid) {
		mActivity = activity;
		mUid = uid;
	}
	
	public void setUid(String uid) {
		mUid = uid;
	}
	
	public void setProtocolGlobalInfo(GlobalInfo globalInfo) {
		mGlobalInfo = globalInfo;
	}
	
	public void show(final String protocolText, final boolean isForce) {
		// Empty text returns before any state changes, so no dialog appears and no result is
		// reported from here.
		if (TextUtils.isEmpty(protocolText)) {
			return;
		}
		// The paging state is reset because this object is reused for later prompts.
		mInitPageFlag = false;
		pageLine = 0;
		mTotalPage = 0;
		mCurPage = 1;
		mShowedLastCharPos = 0;
		mHasNextPage = true;
		mContentText = Html.fromHtml(protocolText.trim());
		mContentTextLength = mContentText.length();
		initDialogView(isForce);
		setDialogWindowAttributes();
		
		// Any dismissal clears the open flag and drops the cached page layouts; pages are rebuilt
		// from scratch on the next show().
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 0);
				if (mPageList != null && !mPageList.isEmpty()) {
					mPageList.clear();
					mPageList =null;
				}
				if (unShowWholeLayout != null) {
					unShowWholeLayout = null;
				}
			}
		});
		// Set before show(), so the flag is already 1 when the window appears; the dismiss
		// listener sets it back to 0.
		SdkMgr.getInst().setPropInt("USER_COMPACT_OPEN", 1);
		mDialog.show();
	}
	
	public boolean isShowing(){
		return mDialog != null && mDialog.isShowing() ;
	}
	
	@SuppressLint("InflateParams")
	private void initDialogView(boolean isForce){
		
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(getResId("unisdk_protocol_view", "layout"), null);
		if (mGlobalInfo != null) {
			initGlobalView(layout);
		}
		
		// The agreement line is shown only when the flag is exactly "1" and the text is non-empty;
		// otherwise the view keeps the visibility set in the layout.
		String showAgreeLine = SdkMgr.getInst().getPropStr("COMPACT_SHOW_AGREE_LINE");
		if ("1".equals(showAgreeLine)) {
			String agreeLineText = SdkMgr.getInst().getPropStr("COMPACT_AGREE_LINE_TEXT");
			if (!TextUtils.isEmpty(agreeLineText)) {
				TextView agreeTv = (TextView) layout.findViewById(getResId("protocol_agree_tv", "id"));
				if (agreeTv != null) {
					agreeTv.setVisibility(View.VISIBLE);
					agreeTv.setText(agreeLineText);
				}
			}
		}
		
		mContentTextView = (ProtocolContentView) layout.findViewById(getResId("unisdk_protocol_tv", "id"));
		mContentTextView.setDialog(this);
		// The measured width and height are known only after layout has run, so building pages
		// waits for the first pre-draw; returning true lets that frame draw.
		mContentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				initTextPage();
				return true;
			}
		});
		
		mPageTextView = (TextView) layout.findViewById(getResId("unisdk_protocol_page_tv", "id"));
		mLeftPageBtn = (ImageView) layout.findViewById(getResId("unisdk_protocol_left_btn", "id"));
		mLeftPageBtn.setOnClickListener(this);
		mRightPageBtn = (ImageView) layout.findViewById(getResId("unisdk_protocol_right_btn", "id"));
		mRightPageBtn.setOnClickListener(this);

		// 管理按钮
		if (isForce) { // 强制 弹框 只显示同意按钮
			layout.findViewById(getResId("unisdk_protocol_confirm_ll", "id")).setVisibility(View.VISIBLE);
			layout.findViewById(getResId("unisdk_protocol_accept_ll", "id")).setVisibility(View.GONE);
			layout.findViewById(getResId("unisdk_protocol_reject_ll", "id")).setVisibility(View.GONE);
			
			Button confirmBtn = (Button) layout.findViewById(getResId("unisdk_protocol_confirm_btn", "id"));
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setOnClickListener(this);
		}else{ // 不强制 弹框显示 "同意不同意" 两个按钮
			layout.findViewById(getResId("unisdk_protocol_confirm_ll", "id")).setVisibility(View.GONE);
			layout.findViewById(getResId("unisdk_protocol_accept_ll", "id")).setVisibility(View.VISIBLE);
			layout.findViewById(getResId("unisdk_protocol_reject_ll", "id")).setVisibility(View.VISIBLE);
			
			Button acceptBtn = (Button) layout.findViewById(getResId("unisdk_protocol_accept_btn", "id"));
			Button rejectBtn = (Button) layout.findViewById(getResId("unisdk_protocol_reject_btn", "id"));
			acceptBtn.setVisibility(View.VISIBLE);
			acceptBtn.setOnClickListener(this);
			rejectBtn.setVisibility(View.VISIBLE);
			rejectBtn.setOnClickListener(this);
		}
		
		// Not cancelable, so the back key and outside taps cannot close it; only the buttons
		// dismiss it.
		mDialog = new Dialog(mActivity,getResId("unisdk_protocol_dialog", "style"));
		mDialog.setContentView(layout);
		mDialog.setCancelable(false);
	}
	
	private void initGlobalView(RelativeLayout layout) {
		// logo
		if (mGlobalInfo.mLogoResId != 0) {
			ImageView logoImageView = (ImageView) layout.findViewById(getResId("unisdk_protocol_logo_iv", "id"));
			logoImageView.setImageResource(mGlobalInfo.mLogoResId);
		}
		
		// title confirm accept reject
		if (!TextUtils.isEmpty(mGlobalInfo.title)) {
			TextView title = (TextView) layout.findViewById(getResId("unisdk_protocol_title_tv", "id"));
			title.setText(mGlobalInfo.title);
		}
		
		if (!TextUtils.isEmpty(mGlobalInfo.confirm)) {
			Button confirm = (Button) layout.findViewById(getResId("unisdk_protocol_confirm_btn", "id"));
			confirm.setText(mGlobalInfo.confirm);
		}
		
		if (!TextUtils.isEmpty(mGlobalInfo.accept)) {
			Button accept = (Button) layout.findViewById(getResId("unisdk_protocol_accept_btn", "id"));
			accept.setText(mGlobalInfo.accept);
		}
		
		if (!TextUtils.isEmpty(mGlobalInfo.reject)) {
			Button reject = (Button) layout.findViewById(getResId("unisdk_protocol_reject_btn", "id"));
			reject.setText(mGlobalInfo.reject);
		}
	}

	private void setDialogWindowAttributes(){
		final Window dialogWindow = mDialog.getWindow();
		mDialogLayoutParams = dialogWindow.getAttributes();
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// These give the size for the current orientation. For example, 1920x1080 (landscape)
		// gives a 1152x918 dialog, and 1080x1920 (portrait) gives 918x1152.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		UniSdkUtils.i(TAG, String.format("screenWidth = %d,screenHeight = %d" , screenWidth,screenHeight));

		// Equal sides count as landscape.
		if(screenWidth >= screenHeight){ // landscape
			mDialogLayoutParams.width = (int) (screenWidth * 0.6);
			mDialogLayoutParams.height = (int) (screenHeight * 0.85);
		}else { // portrait
			mDialogLayoutParams.width = (int) (screenWidth * 0.85);
			mDialogLayoutParams.height = (int) (screenHeight * 0.6);
		}
		
		UniSdkUtils.i(TAG, String.format("mDialogLayoutParams.width = %d,mDialogLayoutParams.height = %d" 
				,mDialogLayoutParams.width ,mDialogLayoutParams.height));
		dialogWindow.setAttributes(mDialogLayoutParams);
	}
	
	private void initTextPage() {
		if (mInitPageFlag) {
			return;
		} else {
			mInitPageFlag = true;
		}
		
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		float density = mActivity.getResources().getDisplayMetrics().density;
		mTextPaint.density = density;
		// The text size is 14 scaled by screen density; for example, density 3 gives 42 px.
		mTextPaint.setTextSize(density * TEXT_PAINT_SIZE);
		// 得到TextView的高、宽
		mTextViewWidth = mContentTextView.getMeasuredWidth();
		mTextViewHeight = mContentTextView.getMeasuredHeight();

		UniSdkUtils.i(TAG, String.format("mTextViewWidth = %d,mTextViewHeight = %d" , mTextViewWidth , mTextViewHeight));
		
		mPageList = new ArrayList<StaticLayout>();

		// Builds page 1. Null means not even one line fits the view height, and then no layout is
		// set.
		StaticLayout layout = createTextPage();
		if (layout != null) {
			mContentTextView.setLayout(layout);
		}
		// Page 1 has nothing before it, so the left arrow starts hidden.
		mLeftPageBtn.setVisibility(View.INVISIBLE);
		// When page 1 already holds all the text, hasNextPage sets mTotalPage to 1 before the
		// counter is drawn.
		mHasNextPage = hasNextPage();
		updatePageText();
		if (!mHasNextPage) {
			mRightPageBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void updatePageText() {
		// Shows, for example, "2/5"; the total reads 0 when createTextPage returned null.
		final String pageStr = mCurPage + "/" + mTotalPage;
		mPageTextView.setText(pageStr);
	}
	
	@Override
	public void onClick(View v) {
		// Ids are looked up by name on each click. Confirm, shown only on a forced prompt, reports
		// 0. Accept reports 1 and then saves consent for mUid. Reject reports 2 and then ends the
		// app's processes.
		int id = v.getId();
		if (getResId("unisdk_protocol_left_btn", "id") == id) {
			prePage();
		} else if (getResId("unisdk_protocol_right_btn", "id") == id) {
			nextPage();
		} else if(getResId("unisdk_protocol_confirm_btn", "id") == id) {
			((SdkBase) SdkMgr.getInst()).protocolFinish(0);
			mDialog.dismiss();
		} else if (getResId("unisdk_protocol_reject_btn", "id") == id){
			((SdkBase) SdkMgr.getInst()).protocolFinish(2);
			mDialog.dismiss();
			ProtocolManager.killProcess(mActivity);
		} else if(getResId("unisdk_protocol_accept_btn", "id") == id) {
			((SdkBase) SdkMgr.getInst()).protocolFinish(1);
			mDialog.dismiss();
			ProtocolProvider.saveConfirmByUid(mActivity,mUid);
		}
	}

	public void prePage() {
		if (mLeftPageBtn.getVisibility() != View.VISIBLE) {
			return;
		}
		// The page number is decremented first, so mCurPage - 1 is the list index of the page now
		// shown; earlier pages are already in mPageList.
		mCurPage--;
		updatePageText();
		StaticLayout layout = null;
		try {
			layout = mPageList.get(mCurPage - 1);
		} catch (Exception e) {
			
		}
		if (layout != null) {
			mContentTextView.setLayout(layout);
		}
		
		if (mCurPage == 1) {
			mLeftPageBtn.setVisibility(View.INVISIBLE);
		}
		
		// Stepping back from the last page, for example from 5 to 4 of 5, makes the right arrow
		// usable again.
		if (mTotalPage > 0 && mCurPage == mTotalPage - 1) {
			mRightPageBtn.setVisibility(View.VISIBLE);
		}
	}

	public void nextPage() {
		if (mRightPageBtn.getVisibility() != View.VISIBLE ) {
			return;
		}
		mCurPage++;

		updatePageText();
		StaticLayout layout = null;
		try {
			// Cached pages are reused. An index past the end of the list means this page is not
			// built yet, so createTextPage builds it from mShowedLastCharPos and appends it.
			layout = mPageList.get(mCurPage - 1);
		} catch (IndexOutOfBoundsException e1) {
			layout = createTextPage();
		} catch (Exception e) {
			
		}
		if (layout != null) {
			mContentTextView.setLayout(layout);
		}
		
		// With a known total, the arrow hides on the last page; with a total of 0, hasNextPage
		// decides from the text not yet shown.
		if (mTotalPage > 0) {
			if (mCurPage == mTotalPage) {
				mRightPageBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			mHasNextPage = hasNextPage();
			if (!mHasNextPage) {
				mRightPageBtn.setVisibility(View.INVISIBLE);
			}
		}

		// Only the move from page 1 to page 2 needs to reveal the left arrow; later pages keep it
		// visible.
		if (mCurPage == 2) {
			mLeftPageBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Slices the next page from mShowedLastCharPos and appends its layout to mPageList, so it must
	 * be called once per page, in order. While mTotalPage is 0, it also lays out the whole text to
	 * find pageLine and the total page count.
	 */
	private StaticLayout createTextPage() {
		if (mTotalPage == 0) {
			unShowWholeLayout = new StaticLayout(mContentText, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			// Takes the line at the view's bottom edge and drops one when the result is above 1;
			// for example, 11 becomes 10 lines per page.
			pageLine = unShowWholeLayout.getLineForVertical(mTextViewHeight);
			UniSdkUtils.i(TAG, "pageLine ==== " + pageLine);
			if (pageLine > 1) {
				pageLine -= 1;
			}
			if (pageLine <= 0) {
				return null;
			}
			
			// Ceiling division: 25 lines at 10 per page gives 2 full pages plus 1 page for the 5
			// lines left over, so 3 pages.
			mTotalPage = unShowWholeLayout.getLineCount() / pageLine;
			if (unShowWholeLayout.getLineCount() % pageLine != 0) {
				mTotalPage += 1;
			}
			
			// The offset where the last page's text would start. If only whitespace and newlines
			// follow it, or it lies at or past the end, the last page would be empty, so the count
			// drops by one.
			int start = unShowWholeLayout.getLineEnd((mTotalPage - 1) * pageLine);
			
			if (start < mContentTextLength) {
				String sp = mContentText.subSequence(start, mContentTextLength).toString();
				sp = sp.replace("\n", "");
				if(TextUtils.isEmpty(sp.trim())) {
					mTotalPage -= 1;
				}
			} else {
				mTotalPage -= 1;
			}
		}

		int endPos = -1 ;
		try {
			// If this lookup throws, endPos stays -1, and the page runs to the end of the text.
			endPos = unShowWholeLayout.getLineEnd(mCurPage * pageLine);
		} catch (Exception e) {
			
		}
		
		// The last page always runs to the end of the text, whatever line end was computed.
		if (endPos == -1 || endPos > mContentTextLength || mCurPage == mTotalPage) {
			endPos = mContentTextLength;
		}
		// With pageLine 10, page 1 covers offsets from 0 to the end of line index 10 of the whole
		// layout; the next page starts there because mShowedLastCharPos is advanced below.
		CharSequence showText = mContentText.subSequence(mShowedLastCharPos, endPos);
		// Each page gets its own layout, built from its slice with the same paint and width as the
		// whole-text layout.
		StaticLayout layout = new StaticLayout(showText, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		
		mPageList.add(layout);
		
		mShowedLastCharPos = endPos;
		return layout;
	}
	
	
	/**
	 * True while non-blank text remains after mShowedLastCharPos. When none remains, it fixes
	 * mTotalPage to the current page, which makes nextPage hide the right arrow and the counter
	 * read, for example, "3/3".
	 */
	private boolean hasNextPage() {
		if (mShowedLastCharPos >= mContentTextLength) {
			UniSdkUtils.i(TAG, "mShowedLastCharPos =" + mShowedLastCharPos);
			mTotalPage = mCurPage;
			return false;
		} else {
			CharSequence unShowText = mContentText.subSequence(mShowedLastCharPos, mContentTextLength);
			String unShowTextstr = unShowText.toString().trim();
			if (TextUtils.isEmpty(unShowTextstr)) {
				UniSdkUtils.i(TAG, "unShowWholeText is empty");
				mTotalPage = mCurPage;
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Only re-sizes the window; pages are not rebuilt and keep the width measured at show time.
	 */
	public void resume() {
		if (mDialog != null) {
			setDialogWindowAttributes();
		}
	}

	/**
	 * Returns 0 when no resource with that name and type exists in the app package; onClick
	 * compares view ids against these lookups.
	 */
	private int getResId(String name, String variableType) {
		return mActivity.getResources().getIdentifier(name, variableType, mActivity.getPackageName());
	}
}
