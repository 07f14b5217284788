/*
 * Searches books by ISBN or by name and lets the user push a found book through Account. Text from
 * the title bar's edit box arrives in onEditor, which resets paging and calls onSearch. onSearch
 * sends all-digit input to queryIsbn, which shows a single result, and other text to queryBook,
 * which loads pages. Pulling up on the list asks for the next page of the same key. Tapping a row
 * that is not yet marked as existing asks for confirmation, then builds an IsbnBook and passes it
 * to Account.pushDown.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.SimpleAdapter;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.bean.IsbnBook;
import cc.xiaoxi.sm_mobile.bean.PageBooksInfo;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.bean.response.PageBooksResponse;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchIsbnActivity extends TitleActivity {
	/********************数据类*********************/

	private int pageIndex = 0;
	/**
	 * Page count from the last successful name search (totalPages). Only queryBook sets it, so
	 * after an ISBN search it stays 0 and every pull-up shows the last-page toast.
	 */
	private int maxIndex = 0;
	/**
	 * Last searched text, kept so a pull-up repeats the same query for the next page.
	 */
	private String key;
	/********************控件类*********************/

	private PullToRefreshListView booksView;

	/**
	 * Rows for the result list. It is filled either one page at a time by updataALL or with one
	 * book by updata.
	 */
	private BooksAdapter booksAdapter;

	/********************自定义类*********************/
	class BooksAdapter extends SimpleAdapter{
		/**
		 * Backing list for the rows. getCount reads its size, and the click handler reads the
		 * entry at the row position when the row is tapped.
		 */
		ArrayList<BookInfo> books = new ArrayList<>();

		public BooksAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return books.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHelper vHelper;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_isbnbooks_item, parent, false);
				vHelper = new ViewHelper(convertView);
				convertView.setTag(vHelper);
			} else {
				vHelper = (ViewHelper) convertView.getTag();
			}

			vHelper.nameView.setText(books.get(position).bookName);
			vHelper.isbnView.setText(books.get(position).isbn);

			// isExist is set by updataALL or updata when the name matches a book in Account's
			// device info, and it switches both the icon and the click behaviour.
			if(books.get(position).isExist){
				vHelper.addView.setBackgroundResource(R.mipmap.icon_exist);
			}else {
				vHelper.addView.setBackgroundResource(R.drawable.item_add_btn_selector);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(books.get(position).isExist){
						ToastUtils.showShort(R.string.exist_book);
					}else {

						new SingleInputDialog.Builder(context).setTitleText(context.getString(R.string.tips))
								.setMessage(false, context.getString(R.string.add_book))
								.setCancelOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
									@Override
									public void onClick(SingleInputDialog.Builder builder) {
										builder.dialog.dismiss();
									}
								}).setConfirmOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
							@Override
							public void onClick(SingleInputDialog.Builder builder) {
								IsbnBook isbnBook = new IsbnBook();
								isbnBook.name = books.get(position).bookName;
								isbnBook.isbn = books.get(position).isbn;

								// A book from a name search may carry only bookId, so bookId is
								// used when id is 0 or below. For example, id 0 and bookId 42 send
								// id 42.
								if (books.get(position).id > 0)
									isbnBook.id = books.get(position).id;
								else
									isbnBook.id = books.get(position).bookId;
								isbnBook.coverUrl = books.get(position).coverUrl;

								// A non-empty downUrl is preferred over url. A null or "" downUrl
								// falls back to url.
								if (books.get(position).downUrl != null && !books.get(position).downUrl.equals(""))
									isbnBook.url = books.get(position).downUrl;
								else
									isbnBook.url = books.get(position).url;
								isbnBook.localPath = books.get(position).localpath;

								Account.getInstance().pushDown(isbnBook, new HttpListener<BaseResponse>(){
									@Override
									public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
										super.onSuccess(baseResponse, response);
									}

									@Override
									public void onFailure(HttpException e, Response<BaseResponse> response) {
										super.onFailure(e, response);
									}

									@Override
									public void onEnd(Response<BaseResponse> response) {
										super.onEnd(response);
										// The toast is shown from onEnd so it appears after both
										// success and failure; a failure with no parsed result shows
										// the request error.
										if(response != null)
											ToastUtils.showShort(response.getResult() != null ? response.getResult().msg : context.getString(R.string.tips_request_err));
									}
								});
								// The dialog closes as soon as the request is issued. The outcome
								// appears later as the toast in onEnd.
								builder.dialog.dismiss();
							}
						}).create().show();
					}
				}
			});
			return convertView;
		}

		/**
		 * The books parameter shadows the field, so the matching loops mark only the incoming page
		 * before it is appended. Entries already in the list keep their flags. Matching compares
		 * names against every device book, so the cost is device books times page size.
		 */
		public void updataALL(boolean isClear, ArrayList<BookInfo> books){
			if(isClear) {
				this.books.clear();
			}

			// With no device info, nothing is marked and every row offers the add action.
			if(Account.getInstance().mDeviceInfo != null) {
				for (int i = 0; i< Account.getInstance().mDeviceInfo.books.size();i++){
					for (int j=0;j<books.size();j++){
						if(books.get(j).bookName != null && books.get(j).bookName.equals(Account.getInstance().mDeviceInfo.books.get(i).bookName)){
							books.get(j).isExist = true;
						}
					}
				}
			}

			this.books.addAll(books);
			notifyDataSetChanged();
		}

		/**
		 * Unlike updataALL, this adds the book first and then rescans the whole list, so existing
		 * rows are re-marked as well.
		 */
		public void updata(boolean isClear, BookInfo book){
			if(isClear) {
				books.clear();
			}

			books.add(book);
			if(Account.getInstance().mDeviceInfo != null) {
				for (int i = 0; i< Account.getInstance().mDeviceInfo.books.size();i++){
					for (int j=0;j<books.size();j++){
						if(books.get(j).bookName != null && books.get(j).bookName.equals(Account.getInstance().mDeviceInfo.books.get(i).bookName)){
							books.get(j).isExist = true;
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the row's child views in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHelper{
		TextView nameView;
		TextView isbnView;
		SimpleDraweeView coverView;
		ImageView addView;

		public ViewHelper(View view) {

			this.nameView = (TextView) view.findViewById(R.id.isbnbooks_view_item_name_text);
			this.isbnView = (TextView) view.findViewById(R.id.isbnbooks_view_item_isbn_text);
			this.coverView = (SimpleDraweeView) view.findViewById(R.id.isbnbooks_view_item_cover_view);
			this.addView = (ImageView) view.findViewById(R.id.isbnbooks_view_item_add_view);

		}
	}

	/********************系统类*********************/

	@Override
	public void initActivity() {

		setTitle(R.string.search_isbn);
		setRightText(R.string.remove);
		setRightImage(0);
		// The hint text goes into the title bar's edit box, and text entered there reaches
		// onEditor.
		showTitleEdit(getResources().getString(R.string.input_isbn_book));

		booksView = (PullToRefreshListView) findViewById(R.id.searchisbn_activity_listview);
		booksAdapter = new BooksAdapter(this);
		booksView.setAdapter(booksAdapter);
		// Pull-down does nothing. Pull-up drives paging.
		booksView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.i("pageIndex="+pageIndex+",maxIndex="+maxIndex);
				// pageIndex counts from 0, so with totalPages 3 the pages loaded are 0, 1 and 2
				// and the toast appears at the third pull.
				if(pageIndex + 1 >= maxIndex){
					ToastUtils.showShort(R.string.tips_page_max);
				}else {
					pageIndex++;
					onSearch(key);
				}
				// The refresh indicator is closed after 500 ms whether or not a page was requested
				// or has arrived.
				booksView.postDelayed(new Runnable() {
					@Override
					public void run() {
						booksView.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	@Override
	public void onNext() {
		super.onNext();
		// Empties the title edit box. The current list and paging state are left as they are.
		clearEditText();
	}

	@Override
	public void onEditor(String key) {
		super.onEditor(key);
		// Resetting both counters first makes the search start at page 0, so queryBook replaces
		// the list instead of appending to it.
		pageIndex = 0;
		maxIndex = 0;
		onSearch(key);
	}

	private void onSearch(String key){
		this.key = key;

		// Purely numeric input is looked up as an ISBN, anything else as a book name
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		LogUtil.i("Pattern="+pattern.matcher(key).matches());
		if(pattern.matcher(key).matches()){
			queryIsbn(key);
		}else {
			queryBook(key);
		}
	}

	@Override
	public int getContentResID() {
		return R.layout.activity_searchisbn;
	}

	@Override
	public void onClick(View v) {

	}

	/***************Function******************/
	private void queryBook(String key) {

		Account.getInstance().queryBookInfo(key, pageIndex, new HttpListener<PageBooksResponse>(){
			@Override
			public void onStart(AbstractRequest<PageBooksResponse> abstractRequest) {
				super.onStart(abstractRequest);
				// The blocking dialog appears only for the first page. Later pages rely on the
				// list's pull-up indicator.
				if(pageIndex == 0)
					showLoadDialog();
			}

			@Override
			public void onEnd(Response<PageBooksResponse> response) {
				super.onEnd(response);
				// onEnd runs after both success and failure, so the dialog is closed on either
				// path.
				closeLoadDialog();
			}

			@Override
			public void onSuccess(PageBooksResponse pageBooksResponse, Response<PageBooksResponse> response) {
				super.onSuccess(pageBooksResponse, response);
				// An empty page only shows a toast and leaves the rows from any earlier search in
				// place.
				if (pageBooksResponse.data.numberOfElements <= 0) {
					ToastUtils.showShort(R.string.result_search_empty);
				} else {
					maxIndex = pageBooksResponse.data.totalPages;
					if(pageIndex == 0)
						booksAdapter.updataALL(true, pageBooksResponse.data.content);
					else
						booksAdapter.updataALL(false, pageBooksResponse.data.content);
				}
			}

			@Override
			public void onFailure(HttpException e, Response<PageBooksResponse> response) {
				super.onFailure(e, response);
				// A parsed server message is shown with a fixed label. Without one, the generic
				// request error is shown.
				ToastUtils.showShort(response.getResult() != null ? "Scan BOOK："+response.getResult().msg : getString(R.string.tips_request_err));
			}
		});
	}

	private void queryIsbn(String isbn) {
		Account.getInstance().queryIsbnInfo(isbn, new HttpListener<BaseResponse<IsbnBook>>() {
			@Override
			public void onStart(AbstractRequest<BaseResponse<IsbnBook>> abstractRequest) {
				super.onStart(abstractRequest);
				if(pageIndex == 0)
					showLoadDialog();
			}

			@Override
			public void onEnd(Response<BaseResponse<IsbnBook>> response) {
				super.onEnd(response);
				closeLoadDialog();
			}

			@Override
			public void onSuccess(BaseResponse<IsbnBook> isbnResponse, Response<BaseResponse<IsbnBook>> response) {
				super.onSuccess(isbnResponse, response);

				// A negative error code counts as "not found". Any other value is treated as a hit
				// with data present.
				if(isbnResponse.error < 0){
					ToastUtils.showShort(R.string.result_search_empty);
				}else {
					BookInfo book = new BookInfo();
					book.bookName = isbnResponse.data.name;
					book.isbn = isbnResponse.data.isbn;
					book.coverUrl = isbnResponse.data.coverUrl;
					book.url = isbnResponse.data.url;
					book.id = isbnResponse.data.id;
					// The single result's id is copied into both id and bookId, so the confirm
					// handler gets the same id whichever field it reads.
					book.bookId = isbnResponse.data.id;
					// Clearing first makes an ISBN hit replace whatever list was shown before.
					booksAdapter.updata(true, book);
				}
			}

			@Override
			public void onFailure(HttpException e, Response<BaseResponse<IsbnBook>> response) {
				super.onFailure(e, response);
				LogUtil.i("queryIsbn="+e);
				ToastUtils.showShort(response.getResult() != null ? "Scan ISBN："+response.getResult().msg : getString(R.string.tips_request_err));
			}
		});
	}
}
