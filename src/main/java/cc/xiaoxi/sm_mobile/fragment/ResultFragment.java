/*
 * Lists every page of the book being built and lets the user retake a picture, re-record, play a
 * page's audio, delete pages or add one. CustomBookDetailAdapter callbacks either open
 * CustomBookCameraFragment or RecordFragment with the row position and isFromEdit set, or drive
 * one shared MediaPlayer. playedPosition tracks the row that player belongs to, and each item's
 * isPlaying flag, redrawn through adapter.doFresh, shows its state. The save button opens
 * CreateIsbnActivity only when every item has a non-empty audio file, and onStop saves the book
 * through Account.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.activity.CreateIsbnActivity;
import cc.xiaoxi.sm_mobile.adapter.CustomBookDetailAdapter;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleFragment;

import java.io.File;

/**结果视图*/
public class ResultFragment extends TitleFragment implements View.OnClickListener {
    private CreateBookActivity ui;
    private ListView lv;
    private Button fragment_result_save;
    private CustomBookDetailAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * -1 matches no row, so the first play tap on any row opens a new player.
     */
    private int playedPosition = -1;
    /**
     * True after a pause on the current row, so the next tap on that row resumes rather than
     * reopening.
     */
    private boolean isPause = false;
    private LinearLayout ll_option_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui = (CreateBookActivity) getActivity();
    }

    @Override
    public void initFragment() {
        LogUtil.i("ResultFragment onCreateView");
        setTitle("自建绘本");
        hideRightLayout();
        lv = (ListView) mView.findViewById(R.id.lv_my_custom_);
        fragment_result_save = (Button) mView.findViewById(R.id.fragment_result_save);
        // The adapter reads the same CustomBook object that edits here change; doFresh hands it
        // over again after each change.
        adapter = new CustomBookDetailAdapter(getActivity(), ui.getCustomBook());
        lv.setAdapter(adapter);
        adapter.addCustomBookDetailAdapterCallBack(new MyCallBack());
        lv.setOnItemLongClickListener(new MyItemLongClick());

        ll_option_layout = (LinearLayout)mView.findViewById(R.id.ll_option_layout);
        ll_option_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed at once, so the footer height is read on the first layout only.
                ll_option_layout.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                // Hands the adapter the measured height of the bottom option bar.
                adapter.parentFooterHeight = ll_option_layout.getHeight();
            }
        });
    }

    private class MyItemLongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // A book with two or fewer pages cannot lose one through a long press, so at least the
            // cover and one page stay; the cover itself is never removed.
            if (ui.getCustomBook().items.size() <= 2) {
                Toast.makeText(ui, "少于2条数据不能删除", Toast.LENGTH_SHORT).show();
                return true;
            }
            // Position 0 is the cover.
            if (position == 0) {
                ToastUtils.showShort("封面禁止删除");
                return true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ui);
            builder.setTitle("提示");
            builder.setMessage("是否删除该条内容");
            builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Example: a book of 3 items passes the size check, and removing row 1 or 2
                    // leaves 2 items.
                    String picPath = ui.getCustomBook().items.get(position).coverPath;
                    String audioPath = ui.getCustomBook().items.get(position).voicePath;
                    File f1 = new File(picPath);
                    // The picture and audio files are deleted from storage before the item leaves
                    // the list.
                    f1.delete();
                    if (audioPath != null) {
                        f1 = new File(audioPath);
                        f1.delete();
                    }
                    ui.getCustomBook().items.remove(position);
                    adapter.doFresh(ui.getCustomBook());
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return true;
        }
    }

    private class MyCallBack implements CustomBookDetailAdapter.CustomBookDetailAdapterCallBack {
        @Override
        public void takePhoto(int position) {
            // The camera opens in edit mode for the tapped row.
            CustomBookCameraFragment cf = new CustomBookCameraFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            b.putBoolean("isFromEdit", true);
            cf.setArguments(b);
            ui.replaceMyFragment(cf, "camera");
        }

        @Override
        public void playAudio(int position) {
            //1.如果没有播放过，则开始播放
            //2.如果正在播放，则暂停播放
            //3.如果已经暂停播放，则开始播放
            //4.如果播放完成一个重新播放

            //首先取消其他条目的播放标记
            for (int i = 0; i < ui.getCustomBook().items.size(); i++) {
                // Only the flags change here; the list redraws on the next doFresh.
                if (i != position) ui.getCustomBook().items.get(i).isPlaying = false;
            }

            // Switching to another row releases the previous MediaPlayer and opens a new one.
            if (position != playedPosition) {//没有播放过,则开始播放
                playedPosition = position;
                playMyAudio(position);
            } else {
                //正在播放
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPause = true;
                    ui.getCustomBook().items.get(position).isPlaying = false;
                    adapter.doFresh(ui.getCustomBook());
                } else if (mediaPlayer != null && isPause) {
                    mediaPlayer.start();
                    isPause = false;
                    ui.getCustomBook().items.get(position).isPlaying = true;
                    adapter.doFresh(ui.getCustomBook());
                } else {//重新播放
                    // Reached after playback on this row finished or failed; the file is reopened
                    // from the start.
                    playMyAudio(position);
                }
            }
        }

        @Override
        public void startRecord(int position) {
            RecordFragment rf = new RecordFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            b.putBoolean("isFromEdit", true);
            rf.setArguments(b);
            // RecordFragment reads position and isFromEdit in its onCreate.
            ui.replaceMyFragment(rf, "record");
        }

        @Override
        public void deleteItem(int position) {
            if (position == 0) {
                ToastUtils.showShort("封面禁止删除");
                return;
            }
            if (ui.getCustomBook().items != null && ui.getCustomBook().items.size() > 0) {
                // No files are deleted on this path; the shortened book is saved straight away.
                ui.getCustomBook().items.remove(position);
                Account.getInstance().addCustomBook(ui.getCustomBook());
            }
        }
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragment_result_save.setOnClickListener(this);
        // The add-page button is found on the view passed in.
        view.findViewById(R.id.ib_add_new_page_layout).setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The book is saved each time the fragment stops.
        Account.getInstance().addCustomBook(ui.getCustomBook());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        // Back is forwarded to the activity as a back key press with no KeyEvent.
        getActivity().onKeyDown(KeyEvent.KEYCODE_BACK,null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_add_new_page_layout:
                Bundle b = new Bundle();
                // The position names the new page's picture; it follows the highest picture number,
                // so after a delete it overwrites no other page, and the page goes at the end of the list.
                int next = ui.getCustomBook().items.size();
                // Example: items named 0.jpg, 1.jpg and 3.jpg start next at 3, then the max with
                // 1, 2 and 4 gives 4.
                for (CustomBook.Item ci : ui.getCustomBook().items)
                    next = Math.max(next, Integer.parseInt(new File(ci.coverPath).getName().replace(".jpg", "")) + 1);
                b.putInt("position", next);
                b.putBoolean("isFromEdit", true);
                CustomBookCameraFragment cf = new CustomBookCameraFragment();
                cf.setArguments(b);
                ui.replaceMyFragment(cf, "result");
                break;
            case R.id.fragment_result_save:
                for (CustomBook.Item ci : ui.getCustomBook().items) {
                    String audioPath = ci.voicePath;
                    // The first item with no audio path, or with a missing or empty file, stops
                    // the save with a toast.
                    if(TextUtils.isEmpty(audioPath)) {
                        Toast.makeText(ui, "请为绘本录音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File f = new File(audioPath);
                    if(!f.exists()||f.length()==0) {
                        Toast.makeText(ui, "请为绘本录音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Started from the activity, so the result arrives in CreateBookActivity under
                // REQUEST_CREATE_ISBN.
                ui.startActivityForResult(new Intent(ui, CreateIsbnActivity.class), CreateBookActivity.REQUEST_CREATE_ISBN);
                break;
        }
    }

    /**
     * An empty name only shows a toast; a non-empty one becomes bookName, and then the save click
     * is replayed.
     */
    private void showEditNameDialog() {
        final EditText et = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle("请输入绘本名称:").setView(et)
                .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = et.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(getActivity(), "名称不能为空",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ui.getCustomBook().bookName = input;
                            dialog.dismiss();
                            ResultFragment.this.onClick(fragment_result_save);
                        }
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    /**开始播放录音**/
    private void playMyAudio(final int position) {
        String RecordAudioPath = ui.getCustomBook().items.get(position).voicePath;
        // A null voicePath makes setDataSource throw. The exception is only printed, and the row
        // keeps its not-playing state. The player of the row played before is released first.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(RecordAudioPath);//添加数据源
            mediaPlayer.prepare();//准备
            mediaPlayer.start();//开始
            // isPlaying is set only after start succeeds.
            ui.getCustomBook().items.get(position).isPlaying = true;
            adapter.doFresh(ui.getCustomBook());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached even when prepare failed.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks the row as stopped. playedPosition is left unchanged, so the next tap on the
                // same row falls through to the replay branch.
                ui.getCustomBook().items.get(position).isPlaying = false;
                adapter.doFresh(ui.getCustomBook());
            }
        });

    }
}
