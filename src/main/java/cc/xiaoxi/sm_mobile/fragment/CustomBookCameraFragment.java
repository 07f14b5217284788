/*
 * Captures the pages of a custom book with the back camera and records each saved photo in the
 * book's item list, which it shares with CreateBookActivity. The surface callbacks drive the
 * camera: creating the surface opens it, a size change configures it and starts the preview, and
 * destroying the surface releases it. A shutter tap takes a JPEG, which the callback decodes,
 * scales to 256 pixels wide, shows on the result layout and saves as the current page's file.
 * Retake deletes that file and returns to the preview, while next advances pagenum. onNext stores
 * items on the CustomBook and continues only once at least two photos exist.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.crop.CropImageActivity;
import cc.xiaoxi.sm_mobile.utils.FileUtils;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 组装标记
 */
public class CustomBookCameraFragment extends TitleFragment implements SurfaceHolder.Callback, View.OnClickListener{

	private SurfaceView mSurfaceView;
	/**
	 * Set in openCamera and released and nulled by stopCamera; if Camera.open throws it stays
	 * null, so initCamera and the shutter button do nothing.
	 */
	private Camera mCamera;
	private SurfaceHolder holder;

	/**
	 * Number of the page being shot; 0 is the cover. It names the saved file and the title; a shot
	 * whose file is not yet in items is added to it.
	 */
	private int pagenum =0;
	/**
	 * Subdirectory under the book's directory that holds the numbered page shots, e.g. page 3 is
	 * saved as PATH_CUSTOM_BOOK + bookid + "/marker/3.jpg".
	 */
	public static final String PIC_DIR_NAME = "marker";
	/**
	 * Scaled copy of the last shot; it is kept until bt_pic_next recycles it.
	 */
	private Bitmap picBitmap= null;
	private RelativeLayout cameraLayout;
	private RelativeLayout resultLayout;
	private RelativeLayout optionLayout;
	private ImageView resultView;
	private CreateBookActivity ui;
	private String bookid;
	/**
	 * Chooses the starting title and whether onNext goes to ResultFragment or RecordFragment.
	 */
	private boolean isFromEdit;
	private ArrayList<CustomBook.Item> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ui = (CreateBookActivity) getActivity();
		bookid = ui.getBookid();
		// When the book already has a list, new shots are appended to that same list, so the
		// activity sees them at once; otherwise the new list is attached only in onNext.
		if(ui.getCustomBook().items == null){
			items = new ArrayList<>();
		}else{
			items = ui.getCustomBook().items;
		}

		Bundle b = getArguments();
		if (b != null) {
			pagenum = b.getInt("position", 0);
			isFromEdit = b.getBoolean("isFromEdit", false);
		}
		LogUtil.i("CustomBookCameraFragment", "ui.getCustomBook()=" + ui.getCustomBook().toString());
	}
	@Override
	public void onBack() {
		super.onBack();
		// Hands the back press to the activity's own key handling, with a null KeyEvent.
		getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	@Override
	public void onNext() {
		super.onNext();

		// Written back before the count check, so even a refused next leaves the current list on
		// the book.
		ui.getCustomBook().items = items;

		// Two items means the cover plus at least one page.
		if(items.size()<2){
			Toast.makeText(getActivity(), "请至少拍摄2张照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if(isFromEdit){
			ui.replaceMyFragment(new ResultFragment(), "result");
		}else {
			ui.replaceMyFragment(new RecordFragment(), "record");
		}
	}

	@Override
	public void initFragment() {
		setTitle(getString(R.string.cover));
		setRightText(R.string.OK);
		setRightImage(0);
		// The OK action stays hidden until bt_pic_next reaches page 2, which matches the two-item
		// check in onNext.
		hideRightLayout();
		cameraLayout = (RelativeLayout) mView.findViewById(R.id.ll_camera_pic_take_layout);// 拍照
		resultLayout = (RelativeLayout) mView.findViewById(R.id.ll_camera_pic_result_layout);// 结果
		optionLayout = (RelativeLayout) mView.findViewById(R.id.ll_result_layout_option_layout);// 操作
		resultView = (ImageView) mView.findViewById(R.id.iv_camera_pic_result_view);// 结果展示

		mSurfaceView = (SurfaceView) mView.findViewById(R.id.fragment_camera_sf);
		holder = mSurfaceView.getHolder();
		// Registering the callback ties the camera's lifetime to the preview surface.
		holder.addCallback(this);

		mView.findViewById(R.id.iv_fragment_take_pic).setOnClickListener(this);
		mView.findViewById(R.id.bt_pic_retake).setOnClickListener(this);
		mView.findViewById(R.id.bt_pic_next).setOnClickListener(this);
		// Both branches show the preview; only edit mode puts the page number in the title.
		if(!isFromEdit){
			setTitle("封面");
			showCameraLayout();

		}
		else{
			setTitle("拍照(第" + pagenum + "页)");
			showCameraLayout();
		}

	}

	/**
	 * 显示结果页面
	 */
	private void showResultLayout() {
		cameraLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示结果页面
	 *
	 * @param mBitmap
	 */
	private void showResultLayout(Bitmap mBitmap) {
		resultView.setImageBitmap(mBitmap);
		showResultLayout();
	}

	/**
	 * 显示拍照页面
	 */
	private void showCameraLayout() {
		cameraLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	@Override
	public int getContentResID() {
		return R.layout.fragment_custombook_camera;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Order of the callbacks: created opens and binds the camera, changed configures it and
		// starts the preview, destroyed releases it.
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			mCamera = null;
		} catch (Exception e) {
			mCamera.release();
			mCamera = null;
			return;
		}
		try {
			// Opens camera id 0 and binds its preview to this surface; any exception only logs and
			// shows a toast.
			mCamera = Camera.open(0);
			if (mCamera == null)
				System.exit(0);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			LogUtil.i("openCamera:" + e);
			ToastUtils.showShort(R.string.tips_camera_open_failure);
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			try {
				// The preview callback is cleared before stopping and releasing; exceptions here
				// are ignored, and mCamera stays set if release throws.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {

			}
		}
	}

	// 初始化照相机，设置预览尺寸
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters cp = mCamera.getParameters();
				// In any orientation except landscape, the preview is turned 90 degrees, and
				// setRotation asks for the JPEG to be turned the same way.
				if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					cp.set("orientation", "portrait");
					mCamera.setDisplayOrientation(90);
					cp.setRotation(90);
				}
				// 设置照片为640*480尺寸（相机支持时，否则用相机默认尺寸）
				if (cp.getSupportedPictureSizes().contains(mCamera.new Size(640, 480)))
					cp.setPictureSize(640, 480);
				// 设置预览为640*480尺寸（相机支持时）
				if (cp.getSupportedPreviewSizes().contains(mCamera.new Size(640, 480)))
					cp.setPreviewSize(640, 480);

				// 设置自动对焦
				List<String> focusModes = cp.getSupportedFocusModes();
				// Continuous focus is used only when it is listed as supported; otherwise the
				// camera keeps its default focus mode.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					cp.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				// Parameters must be applied before the preview starts; on any failure the stack
				// trace is printed and the preview is not started.
				mCamera.setParameters(cp);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 缩放原图
	 *
	 * @param bitmap 原图
	 * @param w      要缩放的宽度
	 * @return 新的bitmap
	 */
	private static Bitmap small(Bitmap bitmap, float w) {
		Matrix matrix = new Matrix();
		// Scale is 256 / w, and callers pass the bitmap's own width, so the result is 256 wide
		// with the aspect ratio kept, e.g. 640x480 gives 0.4 and 256x192.
		float scale = 256 / w;
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_fragment_take_pic:
				// isTakeClick blocks a second takePicture until retake or next clears it, so one
				// tap gives one shot; a camera that could not be opened takes none.
				if (!isTakeClick && mCamera != null){
					isTakeClick = true;
					// The shutter callback does nothing and no raw callback is passed; only the
					// JPEG data is handled.
					mCamera.takePicture(mShutterCallback, null,
							mJpegPictureCallback);
				}

				break;
			case R.id.bt_pic_retake:
				isTakeClick = false;
				// Retaking the cover also removes the separate cover.jpg copy.
				if (pagenum == 0) {
					String path = Constant.PATH_CUSTOM_BOOK + bookid + File.separator + "cover.jpg";
					File f = new File(path);
					f.delete();
				}
				// Only the file is deleted; its path stays in items, so the next save for this
				// page is seen as a retake and is not added again.
				String path = Constant.PATH_CUSTOM_BOOK + bookid + File.separator + PIC_DIR_NAME + File.separator + pagenum + ".jpg";
				File f = new File(path);
				f.delete();
				showCameraLayout();
				break;
			case R.id.bt_pic_next:
				isTakeClick = false;
					pagenum++;
					if (pagenum == 0) {
						setTitle(ui.getResources().getString(R.string.cover));
					} else {
						setTitle("拍照(第" + pagenum + "页)");
					}
					// The view is cleared before the bitmap is recycled, so it never draws a
					// recycled bitmap.
					resultView.setImageBitmap(null);
					picBitmap.recycle();
					picBitmap = null;
					showCameraLayout();
					// At pagenum 2, pages 0 and 1 have been confirmed, so the OK action is shown.
					if(pagenum>=2){
						showRightLayout();
					}else{
						hideRightLayout();
					}

				break;
			default:
				break;
		}
	}

	Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i("xqq","myJpegCallback:onPictureTaken...");

			if (data != null) {
				// The preview is stopped while the shot is processed.
				picBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				mCamera.stopPreview();
			}
			if (picBitmap != null) {
				// The full-size decode is replaced by the 256-wide copy, which is both shown and
				// saved.
				picBitmap = small(picBitmap,picBitmap.getWidth());
				savePic(picBitmap);
			}
			// The preview is restarted so a retake can shoot right away.
			mCamera.startPreview();
		}
	};

	public void savePic(Bitmap b){
		// The result is shown before the file is written.
		showResultLayout(b);
		String strCaptureFilePath = Constant.PATH_CUSTOM_BOOK + bookid + File.separator + PIC_DIR_NAME + File.separator;
		String picName = pagenum + ".jpg";
		// mkdir creates only the top-level PATH_CUSTOM_BOOK directory.
		File dirFile = new File(Constant.PATH_CUSTOM_BOOK);

		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		try {
			// Page 0 is also written as cover.jpg; picFile is then overwritten by the marker file, which
			// is the path kept in items.
			if (pagenum == 0) {
				// 保存封面路径
				picFile = FileUtils.saveFile(Constant.PATH_CUSTOM_BOOK + bookid
						+ File.separator, "cover.jpg", b);
			}
			picFile = FileUtils.saveFile(strCaptureFilePath, picName, b);


		} catch (IOException e) {
			// 保存失败：不加入items，回到拍照界面重拍
			LogUtil.i("savePic:" + e);
			ToastUtils.showShort(R.string.tips_pic_save_failure);
			isTakeClick = false;
			showCameraLayout();
			return;
		}


		// 加入到items中：重拍时文件已在items中，不再加入
		boolean isRetake = false;
		// isRetake becomes true if any item's coverPath equals the saved file's absolute path,
		// e.g. retaking page 3 rewrites marker/3.jpg, whose path is already listed.
		for (CustomBook.Item item : items) isRetake |= picFile.getAbsolutePath().equals(item.coverPath);
		if(!isRetake){
			CustomBook.Item ci = new CustomBook.Item();
			ci.coverPath =  picFile.getAbsolutePath();
			items.add(ci);
		}

	}

	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * Last file written by savePic or EditPic; for page 0 this is the marker file, not cover.jpg.
	 */
	File picFile=null;
	boolean isTakeClick = false;

	/**
	 * Saves the shot the same way savePic does and, if the file is non-empty, opens
	 * CropImageActivity through the activity with REQUEST_CROP_IMAGE.
	 */
	private void EditPic(Bitmap b) {
		String strCaptureFilePath = Constant.PATH_CUSTOM_BOOK + bookid + File.separator + PIC_DIR_NAME + File.separator;
		String picName = pagenum + ".jpg";
		File dirFile = new File(Constant.PATH_CUSTOM_BOOK);

		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		try {
			if (pagenum == 0) {
				// 保存封面路径
				picFile = FileUtils.saveFile(Constant.PATH_CUSTOM_BOOK + bookid
						+ File.separator, "cover.jpg", b);
			}
			picFile = FileUtils.saveFile(strCaptureFilePath, picName, b);


		} catch (IOException e) {
			e.printStackTrace();
			// A null here marks the failed save, so the crop screen is not started.
			picFile = null;
		}


		if (picFile != null && picFile.length() > 0) {
			isTakeClick = false;
			Intent intent = new Intent(this.ui,CropImageActivity.class);
			intent.putExtra(CropImageActivity.EXTRA_SRC_PATH, picFile.getAbsoluteFile().toString());

			this.ui.startActivityForResult(intent, CreateBookActivity.REQUEST_CROP_IMAGE);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCamera != null) {
			// The preview follows the fragment's resume and pause while a camera is held.
			mCamera.startPreview();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the camera if surfaceDestroyed has not already done so; stopCamera does nothing
		// once mCamera is null.
		stopCamera();
	}

}
