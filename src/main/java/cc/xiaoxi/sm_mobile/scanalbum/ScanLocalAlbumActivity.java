/*
 * Lets the user pick one or several JPEG or PNG photos from the media store, or take a new one,
 * and hands the choice back to the caller. onCreate reads the mode and any preselected paths, then
 * scanImage queries MediaStore on a worker thread, groups paths by parent directory into dirMap
 * and posts MSG_SCAN_FINISH. The main-thread handler gives the all-pictures folder to DataAdapter,
 * whose first cell opens the camera. Check boxes edit selectedList and selectedPath, which onNext
 * returns.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫描本地所有的相片
 */
public class ScanLocalAlbumActivity extends SimpleCameraActivity {

    /**
     * 是否以单选模式启动本地相册Activity
     * 默认不是
     */
    private boolean isRadio = false;

    /**
     * 请求的数据
     */
    private AlbumBean albumBean;
    /**
     * 装载选取的相片路径
     */
    public ArrayList<String> selectedList = new ArrayList<String>();
    /**
     * 单选选中的照片路径
     */
    public String selectedPath = null;

    private DataAdapter dataAdapter;

    /**
     * 显示数据的view
     */
    private GridView dataView;
    /**
     * 所有图片默认uri
     */
    private Uri rootImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Posted by the scan thread only after the cursor is closed, so the handler reads dirMap once
     * it is fully built.
     */
    private final int MSG_SCAN_FINISH = 1;
    /**
     * 按文件夹路径存储的图片文件夹
     */
    private HashMap<String, ImageFolderBean> dirMap = new HashMap<String, ImageFolderBean>();

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch the adapter and views, which the scan thread must not.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_FINISH:
                    // Shows the all-pictures entry, keyed by rootImageUri's path, with isAll set
                    // so position 0 becomes the camera cell; the per-directory entries stay in
                    // dirMap.
                    dataAdapter.setData(dirMap.get(rootImageUri.getPath()), true);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already run initActivity, so dataAdapter exists before scanImage
        // can post its result.
        super.onCreate(savedInstanceState);
        isRadio = getIntent().getBooleanExtra(Constant.PARAMS_IS_RADIO, false);
        albumBean = (AlbumBean) getIntent().getSerializableExtra(Constant.PARAMS_ALBUM_BEAN);
        // Paths chosen earlier come back checked; a missing extra yields null, which is replaced
        // by an empty list so later contains and add calls work.
        selectedList = getIntent().getStringArrayListExtra(Constant.PARAMS_PHOTO_LIST);
        if (selectedList == null) {
            selectedList = new ArrayList<String>();
        }
        for (int i = 0; i < selectedList.size(); i++) {
            LogUtil.i(TAG, ":selectedList=" + selectedList.get(i));
        }
        scanImage();
    }

    @Override
    public void onNext() {
        super.onNext();
        // 不能为空
        if (selectedList != null && selectedList.size() > 0) {
            // The launching Intent is reused as the result, so the caller's own extras return
            // along with the selection.
            Intent intent = getIntent();
            // Radio mode returns only selectedPath and multi mode the whole list; both require at
            // least one entry in selectedList, otherwise the toast shows and the screen stays
            // open.
            if (isRadio) {
                intent.putExtra(Constant.PARAMS_SELECT_PHOTO_PATH, selectedPath);
            } else {
                intent.putStringArrayListExtra(Constant.PARAMS_PHOTO_LIST, selectedList);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showShort(R.string.scanalbum_data_not_null);
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initActivity() {
        setTitle(R.string.scanalbum_local_album);
        setRightText(R.string.confirm);
        dataAdapter = new DataAdapter(this);
        dataView = (GridView) findViewById(R.id.activity_scan_localalbum_content_grid);
        dataView.setAdapter(dataAdapter);
        dataView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int firstVisibleItem;
            int visibleItemCount;
            int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

    }

    @Override
    public int getContentResID() {
        return R.layout.activity_scan_localalbum;
    }

    private void scanImage() {
        // Without mounted storage no scan runs, the adapter keeps a null folder and the grid shows
        // zero cells.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showShort(R.string.scanalbum_storage_not_exist);
            return;
        }
        // The media query runs off the main thread; the dialog methods post themselves to the UI
        // thread, so they can be called from here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                showLoadDialog();

                ImageFolderBean allImageFolder = new ImageFolderBean();
                allImageFolder.setDirName(getResources().getString(R.string.scanalbum_all_pictures));
                allImageFolder.setDirPath(rootImageUri.getPath());
                dirMap.put(rootImageUri.getPath(), allImageFolder);

                String coverImage = null;
                // Only image/jpeg and image/png rows are returned, ordered by DATE_MODIFIED
                // ascending, so each folder's cover, taken from its first row, is its least
                // recently modified image.
                Cursor mCursor = getContentResolver().query(rootImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{
                        "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (coverImage == null) {
                        coverImage = path;
                    }
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A file with no parent directory is skipped entirely, so it also stays out of
                    // the all-pictures folder.
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolderBean imageFolder;
                    //利用一个HashMap防止多次扫描同一个文件夹
                    if (dirMap.containsKey(dirPath)) {
                        imageFolder = dirMap.get(dirPath);
                    } else {
                        imageFolder = new ImageFolderBean();
                        imageFolder.setDirPath(dirPath);
                        imageFolder.setCoverImagePath(path);
                        imageFolder.setDirName(parentFile.getName());
                        dirMap.put(dirPath, imageFolder);
                    }
                    imageFolder.setImageData(path);
                    allImageFolder.setImageData(path);
                }
                mCursor.close();

                handler.sendEmptyMessage(MSG_SCAN_FINISH);
                closeLoadDialog();
            }
        }).start();
    }

    /**
     * Per-cell view references; url remembers the path last loaded into this cell and starts
     * empty, so the first bind always loads.
     */
    class ViewHolder {
        SimpleDraweeView image;
        CheckBox add;
        String url = "";

        public ViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.local_album_grid_item_image);
            add = (CheckBox) convertView.findViewById(R.id.local_album_grid_item_add);
        }
    }

    /**
     * Grid adapter over one ImageFolderBean's path list. When isAll is set, index 0 of that list
     * holds the ALL marker and is drawn as the camera button, so image positions index the list
     * directly.
     */
    class DataAdapter extends SimpleAdapter {

        ImageFolderBean imageFolderBean;
        boolean isAll = false;

        boolean isScroll = false;

        ViewHolder vHolder = null;

        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Zero until the scan result arrives; afterwards the count includes the ALL marker, so
            // three images give four cells.
            return imageFolderBean == null ? 0 : imageFolderBean.getImageListData().size();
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

            return (position == 0 && isAll) ? getAddView(convertView) : getContentView(position, convertView);
        }

        private View getAddView(View convertView) {
            // Always inflated afresh and tagged with the string ALL, so getContentView can tell it
            // apart from a cell whose tag is a ViewHolder.
            convertView = layoutInflater.inflate(R.layout.local_album_grid_item_add, null);
            convertView.setTag("ALL");
            ImageView addBtn = (ImageView) convertView.findViewById(R.id.local_album_grid_item_add_btn);
            addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startCameraActivity();
                }
            });
            return convertView;
        }

        private View getContentView(final int position, View convertView) {
            // A recycled camera cell carries a String tag, not a ViewHolder, so it is replaced by
            // a fresh image cell instead of being cast.
            if (convertView == null || convertView.getTag().equals("ALL")) {
                convertView = layoutInflater.inflate(R.layout.local_album_grid_item, null);
                vHolder = new ViewHolder(convertView);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            // Skips reloading when the recycled cell already shows this path.
            if (!vHolder.url.equals(imageFolderBean.getImageListData().get(position))) {
                vHolder.url = imageFolderBean.getImageListData().get(position);
                CacheUtil.loadCacheBitmap(vHolder.image, imageFolderBean.getImageListData().get(position));

            }

            // 先解除复用视图上的旧监听，避免设置勾选状态时误改选择
            vHolder.add.setOnCheckedChangeListener(null);

            // Selected paths are darkened and checked, others cleared, since a recycled cell may
            // still carry the previous cell's state.
            if (selectedList.contains(imageFolderBean.getImageListData().get(position))) {
                vHolder.image.setColorFilter(Color.parseColor("#77000000"));
                vHolder.add.setChecked(true);
            } else {
                vHolder.image.setColorFilter(null);
                vHolder.add.setChecked(false);
            }

            // The listener captures this cell's position; notifyDataSetChanged rebinds the visible
            // cells so that, in radio mode, the previously checked one unchecks.
            vHolder.add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isRadio) {
                        // 单选效果
                        radioSelect(isChecked, position);
                    } else {
                        // 多选效果
                        multipleSelect(isChecked, position);
                    }
                    notifyDataSetChanged();
                }
            });


            return convertView;
        }

        /**
         * 单选效果
         *
         * @param isChecked true 选择 false 取消
         * @param position  具体操纵的图片Bean的位置
         */
        private void radioSelect(boolean isChecked, int position) {
            // Clearing first keeps at most one path: checking A then B leaves [B] with
            // selectedPath B; unchecking B leaves the list empty and selectedPath null, so onNext
            // then refuses.
            selectedList.clear();
            if (isChecked) {
                // 单选效果的情况：选中
                if (!selectedList.contains(imageFolderBean.getImageListData().get(position))) {
                    selectedList.add(imageFolderBean.getImageListData().get(position));
                }
                selectedPath = imageFolderBean.getImageListData().get(position);
            } else {
                // 如果单选模式下取消则全部不选
                selectedPath = null;
            }
        }

        /**
         * 多选效果
         *
         * @param isChecked true 选择 false 取消
         * @param position  具体操纵的图片Bean的位置
         */
        private void multipleSelect(boolean isChecked, int position) {
            // Adds only paths not yet present, so the list holds no duplicates; selectedPath
            // follows the latest check and any uncheck clears it, but multi mode returns only
            // selectedList.
            if (isChecked) {
                // 多选效果的情况：选中
                if (!selectedList.contains(imageFolderBean.getImageListData().get(position))) {
                    selectedList.add(imageFolderBean.getImageListData().get(position));
                    selectedPath = imageFolderBean.getImageListData().get(position);
                }
            } else {
                // 多选效果的情况：取消
                selectedList.remove(imageFolderBean.getImageListData().get(position));
                selectedPath = null;
            }
        }

        private void setData(ImageFolderBean imageFolderBean, boolean isAll) {
            if (this.imageFolderBean == null) {
                this.imageFolderBean = new ImageFolderBean();
            }
            this.isAll = isAll;
            // Keeps the very folder object from dirMap, so the marker inserted next goes into that
            // folder's own list and shifts its real images to positions 1 and up.
            this.imageFolderBean = imageFolderBean;
            if (isAll) {
                this.imageFolderBean.getImageListData().add(0, "ALL");
            }
            dataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class has already handled the result, broadcasting a media scan for a
        // successful capture.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The new photo's path joins selectedList and becomes selectedPath, then onNext
            // returns at once because the list is now non-empty; in multi mode earlier selections
            // go back with it. imageFileUri may come from saved state if the activity was
            // recreated while the camera was open.
            case Constant.REQUEST_CODE_ON_CAMERA:
                // 照相后将返回照片的Uri添加到单选的路径中，然后退出返回值
                selectedList.add(imageFileUri.getPath());
                selectedPath = imageFileUri.getPath();
                onNext();
                break;
            default:
                break;
        }
    }
}
