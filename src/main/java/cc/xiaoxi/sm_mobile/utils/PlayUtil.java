/*
 * Holds at most one MediaPlayer, which is created on the first playUrl and released by stop. Each
 * playUrl resets the player and prepares the new URL asynchronously, and the prepared listener
 * starts playback. After stop, the next playUrl builds a fresh player with the same listeners.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.media.MediaPlayer;

/**
 * 网络音频播放（MediaPlayer），空闲时调用 pause/stop 不会出错
 */
public class PlayUtil {

    private MediaPlayer mediaPlayer;

    /**
     * 播放网络地址，之前在播的会被替换
     */
    public void playUrl(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins only when the asynchronous prepare finishes, never inside
                    // playUrl itself.
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.i("PlayUtil onError what=" + what + ",extra=" + extra);
                    // Returning true marks the error as handled, so no completion callback
                    // follows, and reset returns the player to idle for the next playUrl.
                    mp.reset();
                    return true;
                }
            });
        }
        try {
            // Reset comes first so that setDataSource is legal whatever state the previous URL
            // left the player in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad URL or an illegal state is only logged; nothing plays and the caller gets no
            // signal.
            LogUtil.i("PlayUtil playUrl:" + e);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 停止并释放播放器
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
