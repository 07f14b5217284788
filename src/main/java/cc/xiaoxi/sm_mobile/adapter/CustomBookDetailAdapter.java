/*
 * Lists the pages of one CustomBook, with index 0 as the cover and the rest as numbered inner
 * pages. Each row shows the page's photo and whether its recording exists on disk. Tapping a row
 * or its options area opens a full-width popup with record, test-play and delete actions. The
 * adapter never edits the page list itself: each action passes the page index to the registered
 * CustomBookDetailAdapterCallBack and then closes the popup, and with no callback registered the
 * actions only close it. doFresh swaps in a new book and redraws the rows.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class CustomBookDetailAdapter extends BaseAdapter {
	
	/**
	 * Receives the actions chosen in the popup; each index is the row position, where 0 is the
	 * cover.
	 */
	public interface CustomBookDetailAdapterCallBack {

		public void takePhoto(int  index);
		public void startRecord(int index);
		public void playAudio(int index);
		public void deleteItem(int index) ;
	}

	/**
	 * Holds a single callback; a later call replaces the earlier one.
	 */
	public void addCustomBookDetailAdapterCallBack(
			CustomBookDetailAdapterCallBack mCustomBookDetailAdapterCallBack) {
		this.mCustomBookDetailAdapterCallBack = mCustomBookDetailAdapterCallBack;
	}

	CustomBookDetailAdapterCallBack mCustomBookDetailAdapterCallBack;

	private PopupWindow popupWindow;
	private Context context;
	private CustomBook customBook;
	private LayoutInflater inflater;
	private View popupWindowView = null;
	
	/**
	 * 父装备的高度，用来修正高度计算
	 */
	public int parentFooterHeight = 0;


	/**
	 * customBook must not be null. A null items list is replaced with an empty one, so getCount
	 * starts at 0.
	 */
	public CustomBookDetailAdapter(Context context, CustomBook customBook) {
		this.context = context;
		this.customBook = customBook;
		inflater = LayoutInflater.from(context);
		if (this.customBook.items == null)
			this.customBook.items = new ArrayList<>();
	}

	/**
	 * The new book's items list must be non-null, since getCount reads its size directly.
	 */
	public void doFresh(CustomBook customBook) {
		this.customBook = customBook;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return customBook.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final CustomBook.Item itemDetail = customBook.items.get(position);
		LogUtil.i("itemDetail="+itemDetail.toString());

		ViewHolder vHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custombook_item, parent, false);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Position 0 shows the cover string resource; any other position shows "内页:" followed by
		// the index, so position 2 reads "内页:2".
		if (position == 0)
			vHolder.pageView.setText(context.getResources().getText(R.string.cover));
		else
			vHolder.pageView.setText("内页:" + position);

		String audiopath = itemDetail.voicePath;
		// The recorded icon needs both a non-empty path and a file that exists; this is checked on
		// every bind.
		if(!TextUtils.isEmpty(audiopath)&&new File(audiopath).exists()){
			vHolder.recordTipsView.setBackgroundResource(R.mipmap.have_record);
		}else {
			vHolder.recordTipsView.setBackgroundResource(R.mipmap.none_record);
		}
		// A page without a photo, or whose photo fails to decode, shows the empty frame, not the
		// photo a recycled row showed before.
		vHolder.takePhotoBtn.setBackgroundResource(R.color.line);
		if(!TextUtils.isEmpty(itemDetail.coverPath)){
			// The photo is decoded at full size on every bind.
			Bitmap b = BitmapFactory.decodeFile(itemDetail.coverPath);
			// decodeFile returns null for a missing or undecodable file, which leaves the empty
			// frame set above.
			if(b!=null){
				vHolder.takePhotoBtn.setBackground(new BitmapDrawable(b));
			}
		}
		
		
		// Both listeners are set again on each bind so a recycled row opens the popup for its
		// current position.
		vHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupWindow(parent, position);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupWindow(parent, position);
			}
		});

		return convertView;
	}

	/**
	 * 初始化点击绘本弹出窗口.
	 */
	private void initPopupWindow(View parentView, final int position) {
		
		// The page is read when the popup opens; the listeners below use this item and its
		// position.
		final CustomBook.Item itemDetail = customBook.items.get(position);
		
		popupWindowView = inflater.inflate(R.layout.view_custombook_popup, null);
		// parentFooterHeight extends the popup by the parent's footer height so it covers the area
		// below the list too.
		popupWindow = new PopupWindow(popupWindowView, Constant.DISPLAY_WIDTH, parentView.getHeight()+parentFooterHeight, true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0000000")));
		// 设置布局的位置
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		// 找到布局里面的点击控件
		final LinearLayout voiceLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_voice_layout);
		final LinearLayout testingLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_testing_layout);
		final LinearLayout deleteLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_delete_layout);
		final LinearLayout subLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_sub_layout);
		final TextView nameView = (TextView) popupWindowView.findViewById(R.id.popup_view_name_text);
		// Uses the same label as the row, but here the cover text is a literal rather than the
		// string resource.
		if (position == 0)
			nameView.setText("封面");
		else
			nameView.setText("内页:" + position);

		// Dims the background to alpha 50; the dismiss listener restores it to 255.
		popupWindow.getBackground().setAlpha(50);

		popupWindow.setOnDismissListener(new OnDismissListener() {// 添加pop窗口关闭事件
					public void onDismiss() {
						popupWindow.getBackground().setAlpha(255);
					}
				});

		popupWindowView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch above the button area closes the popup; returning false lets the event
				// continue.
				if (event.getY() < subLayout.getY())
					popupWindow.dismiss();
				return false;
			}
		});

		deleteLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Deletion runs at once, with no confirmation. Removing the page is left to the
				// callback; notifyDataSetChanged then makes the rows re-read customBook.items.
				if (event.getAction() == MotionEvent.ACTION_UP && customBook.items != null) {
					if (mCustomBookDetailAdapterCallBack != null)
						mCustomBookDetailAdapterCallBack.deleteItem(position);
					notifyDataSetChanged();
					popupWindow.dismiss();
				}
				return true;
			}
		});

		voiceLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hands recording of this page to the callback; returning true keeps this listener
				// receiving the gesture until ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if (mCustomBookDetailAdapterCallBack != null)
						mCustomBookDetailAdapterCallBack.startRecord(position);
					popupWindow.dismiss();
				}
				return true;
			}
		});

		testingLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a null voicePath shows the toast and keeps the popup open. An empty path,
				// or one whose file is missing, still goes to playAudio, unlike the row icon
				// check.
				if(event.getAction() == MotionEvent.ACTION_UP){
					String audiopath = itemDetail.voicePath;
					if(audiopath==null){
						ToastUtils.showShort(R.string.audio_empty);
					} else {
						if (mCustomBookDetailAdapterCallBack != null)
							mCustomBookDetailAdapterCallBack.playAudio(position);
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}
	

	/**
	 * Caches a page row's child views; takePhotoBtn is the view whose background shows the page
	 * photo.
	 */
	class ViewHolder {

		public TextView pageView;
		public ImageView takePhotoBtn;
		public LinearLayout optionLayout;
		public ImageView recordTipsView;

		public ViewHolder(View view) {
			pageView = (TextView) view.findViewById(R.id.custombook_item_page_textview);
			takePhotoBtn = (ImageView) view.findViewById(R.id.custombook_item_cover_view);
			optionLayout = (LinearLayout) view.findViewById(R.id.custombook_item_option_layout);
			recordTipsView = (ImageView)view.findViewById(R.id.custombook_item_page_record_tips_view);
		}
	}

}
