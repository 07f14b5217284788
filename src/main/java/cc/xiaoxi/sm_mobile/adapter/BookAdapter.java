/*
 * Shows a list of BookInfo rows; tapping a row or its options area opens a full-width popup near
 * the bottom of the window with read, stop and delete actions. Data enters only through updata,
 * which copies the given books into the adapter's own list that getCount, getItem and getView
 * read. Each tap builds a new popup and keeps it and its view in fields. The popup's listeners
 * close it and pass the chosen action to the Account singleton; delete first asks for
 * confirmation. The popup sits locationHeight pixels above the bottom, or
 * Constant.MAIN_FOOTER_HEIGHT when that is -1.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

import java.util.ArrayList;

public class BookAdapter extends SimpleAdapter {
    /**
     * Rebuilt on every tap; the touch and dismiss listeners read this field rather than a local,
     * so they act on whichever popup was built last.
     */
    private PopupWindow popupWindow;
	private View popupWindowView = null;
	/** 高度为-1为屏幕底部,否则为传入的几高度. */
	private int locationHeight = -1;
	/** listView中的数据. */
	private ArrayList<BookInfo> books = new ArrayList<>();
	public BookAdapter(Context context) {
        super(context);
    }
    /**
     * locationHeight is the y offset later given to showAtLocation with Gravity.BOTTOM; passing -1
     * behaves like the one-argument constructor.
     */
    public BookAdapter(Context context, int locationHeight) {
    	super(context);
    	this.locationHeight = locationHeight;
	}

	@Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHelper viewHelper;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_bookadapter, parent, false);
            viewHelper = new ViewHelper(convertView);
            convertView.setTag(viewHelper);
        } else {
            viewHelper = (ViewHelper) convertView.getTag();
        }
        // 设置数据
        viewHelper.nameView.setText(books.get(position).bookName);
        // Both counters are filled with the row index as text, so row 3 puts "3" into the
        // read_count and down_count format strings.
        viewHelper.readView.setText(String.format(context.getResources().getString(R.string.read_count), "" + position));
        viewHelper.downView.setText(String.format(context.getResources().getString(R.string.down_count), "" + position));
        
        // 设置事件
        viewHelper.optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initPopupWindow(parent,books.get(position));
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                initPopupWindow(parent,books.get(position));
        	}
        });
        return convertView;
    }
    
    /**
     * Holds a row's child views, looked up once when the row is inflated and then kept as that
     * row's tag.
     */
    class ViewHelper {
        TextView nameView;
        TextView downView;
        TextView readView;
        LinearLayout optionsLayout;
        public ViewHelper(View view) {
            nameView = (TextView) view.findViewById(R.id.bookadapter_view_name_textview);
            downView = (TextView) view.findViewById(R.id.bookadapter_view_dowm_textview);
            readView = (TextView) view.findViewById(R.id.bookadapter_view_read_textview);
            optionsLayout = (LinearLayout) view.findViewById(R.id.bookadapter_view_options_layout);
        }
    }
    /**
     * 刷新数据
     */
	public void updata(ArrayList<BookInfo> books){
    	if (this.books == null) this.books = new ArrayList<>();
    	if(books != null){
    		this.books.clear();
    		this.books.addAll(books);
    		notifyDataSetChanged();
    	}
    }
    /**
	 * 初始化点击绘本弹出窗口.
	 */
	private void initPopupWindow(View parentView,final BookInfo book) {
		popupWindowView = inflater.inflate(R.layout.view_bookadapter_popup, null);
		// The popup's width is Constant.DISPLAY_WIDTH and its height is the parent's current
		// height; the last argument makes the popup focusable.
		popupWindow = new PopupWindow(popupWindowView, Constant.DISPLAY_WIDTH, parentView.getHeight(), true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0000000")));
		// 设置布局的位置
		if(locationHeight != -1)
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, locationHeight);
		else
			popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, Constant.MAIN_FOOTER_HEIGHT);
		// 找到布局里面的点击控件
		final LinearLayout readLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_read_layout);
		final LinearLayout deleteLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_delete_layout);
		final LinearLayout stopLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_stop_layout);
		final LinearLayout subLayout = (LinearLayout) popupWindowView.findViewById(R.id.popup_view_sub_layout);
		final TextView nameView = (TextView) popupWindowView.findViewById(R.id.popup_view_name_text);
		nameView.setText(book.bookName);
		
		// Dims the #e0000000 background: alpha 50 scales its 224 alpha down to about 43 of 255.
		// The dismiss listener below sets 255 back.
		popupWindow.getBackground().setAlpha(50);
		popupWindow.setOnDismissListener(new OnDismissListener() {// 添加pop窗口关闭事件
					public void onDismiss() {
						popupWindow.getBackground().setAlpha(255);
					}
				});
		// A touch above the top of the button area dismisses the popup; returning false lets the
		// event carry on.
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
		// Each action fires on ACTION_UP only. Returning true for ACTION_DOWN is what lets the
		// later ACTION_UP reach this listener.
		stopLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Account.getInstance().stop();
					popupWindow.dismiss();
				}
				return true;
			}
		});
		deleteLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The popup stays open behind the dialog: confirm closes both and deletes the
					// book through Account, while cancel closes only the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							popupWindow.dismiss();
							Account.getInstance().deleteBook(book);
						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setTitle(context.getResources().getString(R.string.tips)).setMessage(context.getResources().getString(R.string.delete_confirmation)+":"+book.bookName).create().show();
				}
				return true;
			}

		});

		readLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Account.getInstance().playBook(book);
					popupWindow.dismiss();
				}
				return true;
			}
		});
		
	}
}
