/*
 * Records the microphone as 16 kHz, 16-bit mono PCM and encodes it to MP3. startRecording opens
 * the mic and starts a background thread that writes raw bytes to rawPath while the volatile
 * isRecording flag stays true. stopRecordingAndConvertFile clears the flag, joins the thread,
 * releases the AudioRecord and rethrows any write error. It then reads rawPath back through the
 * LAME encoder into mp3Path. A second start is refused while recording; close stops without
 * converting, and cleanFile deletes either file.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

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

    /**
     * The recorder and the encoder input both use this rate, so they must stay equal or the MP3
     * plays at the wrong speed.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Target bitrate in kbit/s; 32 kbit/s is about 4 KB of MP3 per second of audio.
     */
    private static final int MP3_BITRATE = 32;

    private final String rawPath;
    private final String mp3Path;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean isRecording = false;
    /**
     * Set by the record thread and read only after join, which makes the write visible to the
     * caller without volatile.
     */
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
        // getMinBufferSize can be small or a negative error code, so the buffer is at least 4096
        // bytes, which is 2048 samples or 128 ms at 16 kHz.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // isRecording is set after the recorder starts so the thread's first read finds it
        // running; writeError is cleared before the thread starts so an earlier error is not
        // reported again.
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
                    // read blocks until data arrives, so after the flag turns false the loop ends
                    // at most one buffer later; stopRecording waits for this before stopping the
                    // recorder.
                    while (isRecording) {
                        int len = audioRecord.read(buffer, 0, buffer.length);
                        // Zero or a negative error code from read writes nothing, and the loop
                        // tries again.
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
                            // A failure on close is reported the same way as a write failure.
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
        // The thread must be joined before conversion so that the raw file is complete and closed
        // when convert reads it.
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
        // Clearing the flag lets the thread leave its loop, and joining before stop() keeps the
        // thread from reading a released recorder. A second call only clears the flag, since both
        // fields are nulled here.
        isRecording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                // The interrupt status is restored so the caller can still see it.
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

    /**
     * 用 jump3r 的 LAME 内核编码（不经 lowlevel.LameEncoder，它要用 Android 上没有的 javax.sound）
     */
    private void convert() throws IOException {
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        // Each LAME part is created separately and given its collaborators through setModules, all
        // before lame_init.
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        LameGlobalFlags gf = lame.lame_init();
        gf.num_channels = 1;
        gf.in_samplerate = SAMPLE_RATE;
        gf.mode = MPEGMode.MONO;
        gf.brate = MP3_BITRATE;
        // Quality 5 is LAME's middle setting on its 0 (best, slowest) to 9 (fastest) scale.
        gf.quality = 5;
        id3.id3tag_init(gf);
        // Automatic ID3 tag writing is turned off, so no ID3 tag is added to the output for it.
        gf.write_id3tag_automatic = false;
        // All settings must be made before lame_init_params, which derives the encoder state from
        // them.
        lame.lame_init_params(gf);
        InputStream in = new FileInputStream(rawPath);
        OutputStream out = new FileOutputStream(mp3Path);
        try {
            byte[] pcm = new byte[8192];
            int[] samples = new int[pcm.length / 2];
            // The output buffer follows LAME's worst-case rule of 1.25 times the samples plus 7200
            // bytes: 4096 samples give 12320 bytes.
            byte[] mp3 = new byte[(int) (1.25 * samples.length) + 7200];
            int len;
            // Each pass reads up to 8192 bytes, which is 4096 samples or 256 ms; readFully returns
            // an even count, so no sample is split.
            while ((len = readFully(in, pcm)) > 0) {
                // 16 位小端 PCM，放大到 int 的范围
                for (int i = 0; i < len / 2; i++) {
                    // The low byte comes first, and & 0xff keeps it from sign-extending; the
                    // signed high byte goes above it and the value is shifted into the top 16
                    // bits, so bytes 0x34, 0x12 give 0x1234 << 16.
                    samples[i] = ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xff)) << 16;
                }
                // Mono input, so the same array is passed as left and right; the return value is
                // the number of MP3 bytes ready, which can be zero while LAME holds frames back.
                out.write(mp3, 0, lame.lame_encode_buffer_int(gf, samples, samples, len / 2, mp3, 0, mp3.length));
            }
            // Flushing emits the frames LAME still holds for the last partial input.
            out.write(mp3, 0, lame.lame_encode_flush(gf, mp3, 0, mp3.length));
        } finally {
            // The encoder and both streams are closed even when encoding throws.
            lame.lame_close(gf);
            in.close();
            out.close();
        }
    }

    /**
     * 尽量读满 buffer，保证每次交给编码器的是整数个采样
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        // Loops because read can return fewer bytes than asked. Near the end of the file, reads of
        // 5000 and then 3191 bytes give 8191, returned as 8190, so the odd final byte is dropped.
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
        // Flags combine with |, so RAW | MP3, which is 3, deletes both; the result of delete is
        // not checked.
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
        // Releases the microphone but leaves both files in place; cleanFile removes them.
        stopRecording();
    }
}
