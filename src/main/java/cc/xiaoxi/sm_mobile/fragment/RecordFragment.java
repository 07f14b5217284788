/*
 * Records one voice track per page of the book being built in CreateBookActivity, starting from
 * the page index passed in the arguments and stepping forward through its items. A start tap
 * begins an AudioRecorder2Mp3Util capture to a raw file. A stop tap converts it to an mp3 named
 * after the page's picture and stores that path in the item's voicePath, and retry deletes both
 * files. The option layout then lets the user play or pause that mp3 through a MediaPlayer or move
 * to the next page. isRecording blocks leaving the page, onNext opens ResultFragment, and onStop
 * saves the book through Account.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.utils.AudioRecorder2Mp3Util;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleFragment;

import java.io.File;
import java.util.ArrayList;

/**绘本录音*/
public class RecordFragment extends TitleFragment implements View.OnClickListener {
    /**
     * Subfolder under each book's folder where the raw and mp3 files go; playback builds its path
     * from the same name.
     */
    public static final String AUDIO_DIR_NAME = "sound";
    private CreateBookActivity ui;
    private ImageView iv_record_pic_result;
    private ImageView bt_record_play, bt_record_start,
            bt_record_next, bt_record_retry, bt_record_stop;
    private TextView tv_recording;
    private RelativeLayout recordLayout, optionLayout;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    /**
     * Index into items of the page on screen; it starts from the "position" argument and only
     * grows through the next button.
     */
    private int pagenum = 0;
    private String bookid;
    /**
     * Same list object as the activity's book items, so voicePath values written here land in the
     * book directly.
     */
    private ArrayList<CustomBook.Item> items;
    private boolean isFromEdit;
    String audioPath, audioPath_mp3;
    /**
     * Non-null from startRecord until a successful save or stopRecord sets it back to null.
     */
    AudioRecorder2Mp3Util util = null;
    /**
     * True while a MediaPlayer is paused mid-track, so the next play tap resumes instead of
     * reopening the file.
     */
    private boolean isPause = false;
    /**
     * Flipped by startRecord and saveRecord rather than set, so it follows the state only while
     * start and stop taps alternate; next and onNext refuse to leave while it is true.
     */
    private boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui = (CreateBookActivity) getActivity();
        bookid = ui.getBookid();
        items = ui.getCustomBook().items;
        // Without arguments the fragment opens on the cover, position 0.
        Bundle b = getArguments();
        if (b != null) {
            pagenum = b.getInt("position", 0);
            isFromEdit = b.getBoolean("isFromEdit", false);
        }
    }

    @Override
    public void initFragment() {
        hideLeftLayout();
        iv_record_pic_result =(ImageView)mView.findViewById(R.id.iv_record_pic_result);
        bt_record_play = (ImageView) mView.findViewById(R.id.bt_record_play);
        bt_record_start = (ImageView) mView.findViewById(R.id.bt_record_start);
        bt_record_next = (ImageView) mView.findViewById(R.id.bt_record_next);
        bt_record_retry = (ImageView) mView.findViewById(R.id.bt_record_retry);
        bt_record_stop = (ImageView) mView.findViewById(R.id.bt_record_stop);
        tv_recording = (TextView) mView.findViewById(R.id.tv_recording);
        recordLayout = (RelativeLayout) mView.findViewById(R.id.record_layout);
        optionLayout = (RelativeLayout) mView.findViewById(R.id.option_layout);
        // A missing picture file leaves the image view as it was; the title is set either way.
        Bitmap b = getBitmapByPosition(pagenum);
        if (b != null)
            iv_record_pic_result.setImageBitmap(b);
        setTitle(getTitleByPosition(pagenum));
        setRightText(R.string.save);
        setRightImage(0);
        showRecordLayout();
    }
    /**显示录音布局:两个布局始终只显示其中之一*/
    private void showRecordLayout() {
        recordLayout.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.GONE);
        tv_recording.setVisibility(View.GONE);
        // Resetting stop and start here lets a new recording begin after retry or a failed save.
        bt_record_stop.setVisibility(View.GONE);
        bt_record_start.setVisibility(View.VISIBLE);
    }
    /**显示选项布局*/
    private void showOptionLayout() {
        // Start and stop buttons keep their state, since their parent layout is hidden.
        recordLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.VISIBLE);
        tv_recording.setVisibility(View.GONE);
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_record;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on initFragment having already found the buttons; a null field here would throw.
        bt_record_next.setOnClickListener(this);
        bt_record_play.setOnClickListener(this);
        bt_record_start.setOnClickListener(this);
        bt_record_retry.setOnClickListener(this);
        bt_record_stop.setOnClickListener(this);
    }

    @Override
    public void onNext() {
        super.onNext();
        // Leaving mid-capture is refused, so the recording must be stopped and voicePath set
        // first.
        if(isRecording) Toast.makeText(getActivity(), "请结束录音", Toast.LENGTH_SHORT).show();
        else {
            //绘本录制完成，进入结果页
            ui.getCustomBook().items = items;
            Log.i("xqq", "items.se==" + items.size());
            for (CustomBook.Item ci : ui.getCustomBook().items) {
                Log.i("xqq", "CII==" + ci.voicePath + "\n" + ci.coverPath);
            }
            // ResultFragment lists the book's items with the voicePath values set on this screen.
            ui.replaceMyFragment(new ResultFragment(), "result");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_record_start:
                //开始录音
                startRecord(pagenum);
                break;
            case R.id.bt_record_stop:
                //结束录音
                showOptionLayout();
                saveRecord();
                break;
            case R.id.bt_record_retry:
                //放弃，重新录音
                showRecordLayout();
                deleteRecord();
                break;
            case R.id.bt_record_play:
                //播放录音
                playMyAudio(pagenum);
                break;
            case R.id.bt_record_next:
                if(isRecording) Toast.makeText(getActivity(), "请结束录音", Toast.LENGTH_SHORT).show();
                else {
                    // 如果正在播放或已暂停，释放播放器，新的一页从头播放自己的录音
                    stopPlay();
                    isPause = false;
                    // Example: with 4 items, a tap on page 2 moves to 3, which equals size minus
                    // one, so next is hidden; reaching 4 would be rolled back by the check below.
                    pagenum++;
                    if (pagenum >= items.size()) {
                        pagenum--;
                        return;
                    }
                    if (pagenum == items.size() - 1)//最后一页
                        bt_record_next.setVisibility(View.GONE);
                    Bitmap b = getBitmapByPosition(pagenum);
                    if (b != null) {
                        // Title and picture change only when the picture decodes; otherwise the
                        // old ones stay while pagenum has already moved.
                        setTitle(getTitleByPosition(pagenum));
                        iv_record_pic_result.setImageBitmap(b);
                    }
                    showRecordLayout();
                }
                break;
        }
    }
    /**开始或暂停播放录音**/
    private void playMyAudio(int pagenum) {
        tv_recording.setVisibility(View.VISIBLE);        tv_recording.setText("开始试听");
        //正在播放
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
        //没播放与暂停
        else if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
        //第一次播放
        else {
            // Path rebuilt from coverPath as in startRecord, not read from voicePath; e.g. a
            // picture named 2.jpg plays sound/2.mp3.
            String RecordAudioPath = Constant.PATH_CUSTOM_BOOK + bookid +
                    File.separator + AUDIO_DIR_NAME +
                    File.separator + new File(items.get(pagenum).coverPath).getName().replace(".jpg", ".mp3");
            File f = new File(RecordAudioPath);
            // With no file nothing plays, and only the status text changes.
            if (f.exists()) {
                stopPlay();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(RecordAudioPath);//添加数据源
                    mediaPlayer.prepare();//准备
                    mediaPlayer.start();//开始
                } catch (Exception e) {
                    // A failed prepare or start is only printed; the player is neither playing nor
                    // paused, so the next tap reaches this branch again.
                    e.printStackTrace();
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //播放结束
                    }
                });
            }
        }
    }
    /**放弃录音*/
    private void deleteRecord() {
        // Both the raw file and the mp3 for the current page are removed, so the page ends up with
        // no audio file, and its item no longer names one.
        if(audioPath!=null) {
            File f = new File(audioPath);
            if (f.exists()) f.delete();
        }
        if(audioPath_mp3!=null) {
            File f = new File(audioPath_mp3);
            if (f.exists()) f.delete();
            items.get(pagenum).voicePath = null;
        }
        // stopRecord also closes util, so retry during a capture ends it.
        stopPlay();
        stopRecord();
    }
    /**保存录音*/
    private void saveRecord() {
        tv_recording.setText("正在保存");
        try {
            // util is only non-null after startRecord. A stop tap without a prior start throws a
            // NullPointerException here, which the catch below takes as an unsupported recorder.
            util.stopRecordingAndConvertFile();//停止录制并保存
        } catch (RuntimeException | UnsatisfiedLinkError re) {//手机平台不支持，避免闪退
            LogUtil.i("手机平台不支持录音，请联系客服人员");
            ToastUtils.showShort("手机平台不支持录音，请联系客服人员");
            // On failure util is kept and the recording counts as ended, so the start button shown
            // again starts a new recording.
            isRecording = false;
            showRecordLayout();
            return;
        }
        // Reached only when conversion succeeded; util is closed and dropped so the next start
        // builds one with the current page's paths.
        util.cleanFile(1);
        util.close();
        util = null;
        tv_recording.setVisibility(View.GONE);
        // ResultFragment checks this path for an existing, non-empty file before it lets the book
        // be saved.
        items.get(pagenum).voicePath = audioPath_mp3;
        // After a normal start this turns true into false, ending the recording.
        isRecording = !isRecording;
    }
    /**开始录音*/
    private void startRecord(int pagenum) {
        // Stop replaces start, so taps alternate and isRecording flips in step.
        bt_record_stop.setVisibility(View.VISIBLE);
        bt_record_start.setVisibility(View.INVISIBLE);
        tv_recording.setVisibility(View.VISIBLE);
        tv_recording.setText("开始录音");
        // Files are named after the page's picture (marker/<n>.jpg -> sound/<n>.mp3), so recording
        // the same page again overwrites the earlier file, and no other page's.
        String name = new File(items.get(pagenum).coverPath).getName().replace(".jpg", "");
        audioPath = Constant.PATH_CUSTOM_BOOK + bookid + File.separator + AUDIO_DIR_NAME
                + File.separator + name + ".raw";
        audioPath_mp3 = Constant.PATH_CUSTOM_BOOK + bookid + File.separator + AUDIO_DIR_NAME
                + File.separator + name + ".mp3";
        File f = new File(Constant.PATH_CUSTOM_BOOK + bookid + File.separator + AUDIO_DIR_NAME + File.separator);
        // mkdir creates only the last folder level, so the book folder must already exist.
        if (!f.exists()) f.mkdir();

        // A capture starts only when not already recording; the flip below then sets the flag.
        if (!isRecording) {
            if (util == null)
                util = new AudioRecorder2Mp3Util(null, audioPath, audioPath_mp3);
            util.startRecording();
        }
        isRecording = !isRecording;
    }

    private void doRecord(String recordPath) {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.prepare();
            tv_recording.setVisibility(View.VISIBLE);
            bt_record_play.setVisibility(View.GONE);
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder.start();
    }

    /**
     * Returns null when the picture file is missing; decodeFile also returns null for an image it
     * cannot decode.
     */
    private Bitmap getBitmapByPosition(int position) {
        String coverPath = items.get(position).coverPath;
        File f = new File(coverPath);
        if (!f.exists()) return null;
        return BitmapFactory.decodeFile(coverPath);
    }

    /**
     * Example: position 0 gives 录音(封面), position 3 gives 录音(第3页).
     */
    private String getTitleByPosition(int position) {
        String title;
        if (position == 0) title = "录音(封面)";
        else title = "录音(第" + position + "页)";
        return title;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the book, with any voicePath set here, each time the fragment stops.
        Account.getInstance().addCustomBook(ui.getCustomBook());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any capture before releasing playback.
        stopRecord();
        stopPlay();
    }

    private void stopRecord() {
        // Both recorders are released here: the MediaRecorder path and an AudioRecorder2Mp3Util
        // that is still running.
        if (util != null) {
            util.close();
            util = null;
        }
        // mediaRecorder is only stopped while isRecording is true.
        if (mediaRecorder != null && isRecording) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void stopPlay() {
        if (mediaPlayer != null) {
            // Clearing the field sends the next play tap to the first-play branch.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
