package cc.xiaoxi.sm_mobile.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音并转成MP3：AudioRecord 录 16 位单声道 PCM 到 raw 文件，停止时用 LAME（jump3r）编码成 mp3 文件
 */
public class AudioRecorder2Mp3Util {

    /** cleanFile 的标志：删除 raw 文件 */
    public static final int RAW = 1;
    /** cleanFile 的标志：删除 mp3 文件 */
    public static final int MP3 = 2;

    private static final int SAMPLE_RATE = 16000;
    private static final int MP3_BITRATE = 32;

    private final String rawPath;
    private final String mp3Path;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean isRecording = false;
    private IOException writeError;

    /**
     * @param context 未使用，可为null
     * @param rawPath PCM 录音文件路径
     * @param mp3Path mp3 文件路径
     */
    public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /**
     * 开始录音（在子线程里写 raw 文件）
     */
    public boolean startRecording() {
        if (isRecording) {
            return false;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        isRecording = true;
        writeError = null;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                OutputStream out = null;
                try {
                    out = new FileOutputStream(rawPath);
                    while (isRecording) {
                        int len = audioRecord.read(buffer, 0, buffer.length);
                        if (len > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                } catch (IOException e) {
                    writeError = e;
                    LogUtil.i("AudioRecorder2Mp3Util record:" + e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            writeError = e;
                        }
                    }
                }
            }
        });
        recordThread.start();
        return true;
    }

    /**
     * 停止录音并把 raw 文件编码成 mp3 文件，失败时抛 RuntimeException
     */
    public void stopRecordingAndConvertFile() {
        stopRecording();
        if (writeError != null) {
            throw new RuntimeException(writeError);
        }
        try {
            convert();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (LinkageError e) {
            // 编码器用到的类在此平台上不存在
            throw new RuntimeException(e);
        }
    }

    private void stopRecording() {
        isRecording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void convert() throws IOException {
        LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        InputStream in = new FileInputStream(rawPath);
        OutputStream out = new FileOutputStream(mp3Path);
        try {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int len;
            while ((len = readFully(in, pcm)) > 0) {
                int n = encoder.encodeBuffer(pcm, 0, len, mp3);
                out.write(mp3, 0, n);
            }
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
        } finally {
            encoder.close();
            in.close();
            out.close();
        }
    }

    /**
     * 尽量读满 buffer，保证每次交给编码器的是整数个采样
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int len = in.read(buffer, total, buffer.length - total);
            if (len == -1) {
                break;
            }
            total += len;
        }
        return total - total % 2;
    }

    /**
     * 删除文件：RAW 删除 raw 文件，MP3 删除 mp3 文件，可以组合
     */
    public void cleanFile(int flags) {
        if ((flags & RAW) != 0) {
            new File(rawPath).delete();
        }
        if ((flags & MP3) != 0) {
            new File(mp3Path).delete();
        }
    }

    /**
     * 停止录音并释放
     */
    public void close() {
        stopRecording();
    }
}
