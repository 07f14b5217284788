/*
 * Lists the user's custom books. Each row shows the name (or the ISBN when the name is empty), the
 * first page's photo as the cover, and a complete or incomplete badge. Tapping a row opens a
 * full-width popup at the bottom with edit and delete actions. Edit starts CreateBookActivity with
 * the book as an extra; delete removes the book through Account, deletes its folder and reloads
 * the rows. updata() pulls the list from Account's user info, while the overload copies a given
 * list into the adapter's own.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.utils.FileUtils;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

public class CustomManageAdapter extends SimpleAdapter {
	private PopupWindow popupWindow;
	private View popupWindowView = null;
	/**
	 * 高度为-1为屏幕底部,否则为传入的几高度.
	 */
	private int locationHeight = -1;
	/**
	 * listView中的数据.
	 */
	private ArrayList<CustomBook> books = new ArrayList<CustomBook>();

	public CustomManageAdapter(Context context) {
		super(context);
	}
	
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public CustomBook getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHelper vHelper;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_custommanage_item, parent, false);
			vHelper = new ViewHelper(convertView);
			convertView.setTag(vHelper);
		} else {
			vHelper = (ViewHelper) convertView.getTag();
		}

		// 设置书名，没有书名时显示ISBN
		if (books.get(position).bookName != null && !books.get(position).bookName.equals("")) {
			vHelper.nameView.setText(books.get(position).bookName);
		} else {
			vHelper.nameView.setText(books.get(position).ISBN);
		}

		// 设置封面图片，如果找不到封面，设置默认的
		if (books.get(position).items != null && books.get(position).items.size() > 0) {
			if (books.get(position).items.get(0).coverPath != null && !books.get(position).items.get(0).coverPath.equals("")) {
				vHelper.coverView.setImageURI(Uri.parse("file://" + books.get(position).items.get(0).coverPath));
			} else {
				vHelper.coverView.setImageURI(Uri.parse("res://cc.xiaoxi.sm_mobile/2130903115"));
			}
		} else {
			vHelper.coverView.setImageURI(Uri.parse("res://cc.xiaoxi.sm_mobile/2130903115"));
		}
		
		// 设置标识
		if (books.get(position).isComplete) {
			vHelper.tipsView.setBackgroundResource(R.mipmap.item_succeed);
		} else {
			vHelper.tipsView.setBackgroundResource(R.mipmap.item_failure);
		}
		
		// Set again on each bind so a recycled row opens the popup for its current book.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupWindow(parent, books.get(position));
			}
		});
		return convertView;
	}
	
	/**
	 * 点击item弹出窗口.
	 */
	private void initPopupWindow(View parentView, final CustomBook book) {
		popupWindowView = inflater.inflate(R.layout.view_customadapter_popup, null);
		// The popup spans the screen width and the parent's height, is focusable, and is shown
		// flush with the bottom because the offset is 0.
		popupWindow = new PopupWindow(popupWindowView, Constant.DISPLAY_WIDTH, parentView.getHeight(), true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0000000")));
		// 设置布局的位置
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		// 找到布局里面的点击控件
		final LinearLayout compileLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_compile_layout);
		final LinearLayout deleteLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_delete_layout);
		final LinearLayout subLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_sub_layout);
		final TextView nameView = (TextView) popupWindowView.findViewById(R.id.popup_view_name_text);
		if (book.bookName != null && !book.bookName.equals("")) {
			nameView.setText(book.bookName);
		} else {
			nameView.setText(book.ISBN);
		}

		// Dims the background to alpha 50; the dismiss listener restores it to 255.
		popupWindow.getBackground().setAlpha(50);
		popupWindow.setOnDismissListener(new OnDismissListener() {// 添加pop窗口关闭事件
					public void onDismiss() {
						popupWindow.getBackground().setAlpha(255);
					}
				});
		// Touches above the button area dismiss the popup; returning false lets the event
		// continue.
		popupWindowView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.i("popupWindowView:Y=" + event.getY() + ",subView Y=" + subLayout.getY() + ",subView eight="
						+ subLayout.getHeight());
				if (event.getY() < subLayout.getY())
					popupWindow.dismiss();
				return false;
			}
		});
		deleteLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The folder path is Constant.PATH_CUSTOM_BOOK joined to bookId by plain
					// concatenation. The folder is deleted and the rows reloaded only when Account
					// reports success; the popup closes either way.
					if(Account.getInstance().deleteCustomBook(book)) {
						FileUtils.deleteDir(new File(Constant.PATH_CUSTOM_BOOK+book.bookId));
						updata();
					}else {
						LogUtil.i("删除失败");
					}
					
					popupWindow.dismiss();
				}
				return true;
			}
		});
		compileLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The book is passed under Constant.EXTRA_BOOK. Returning true below is what
					// lets ACTION_UP reach this listener.
					context.startActivity(new Intent(context, CreateBookActivity.class).putExtra(Constant.EXTRA_BOOK, book));
					popupWindow.dismiss();
				}
				return true;
			}
		});

	}

	/**
	 * Child views are looked up once per inflated row and kept in that row's tag; coverView loads
	 * its image from a URI.
	 */
	class ViewHelper {
		ImageView tipsView;
		TextView nameView;
		// 封面图片
		SimpleDraweeView coverView;
		public ViewHelper(View view) {
			tipsView = (ImageView) view.findViewById(R.id.view_custommanage_item_state_button);
			nameView = (TextView) view.findViewById(R.id.view_custommanage_item_name_view);
			coverView = (SimpleDraweeView) view.findViewById(R.id.view_custommanage_item_cover_view);
		}
	}

	/**
	 * Reloads the rows from Account's user info, where mUserInfo must be non-null. A null
	 * customBooks list leaves the rows unchanged.
	 */
	public void updata() {
		if (Account.getInstance().mUserInfo.customBooks != null)
			updata(Account.getInstance().mUserInfo.customBooks);
	}

	/**
	 * 刷新数据
	 * 
	 * @param books
	 *            更新的数据集合
	 */
	public void updata(ArrayList<CustomBook> books) {
		if (books != null) {
			if(this.books != null) this.books.clear();
			this.books.addAll(books);
			this.notifyDataSetChanged();
		}
	}

}
