package com.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obreto.read.readbook.R;

import java.util.Locale;

/**
 * Drives a VideoView and its control bar: play/pause, half/full screen switch, and a progress
 * thread that moves the seek bar (in seconds) and the current time once a second while playing.
 * <p>
 * The seek bar's change listener is left to the screen (the trial player uses it to stop at 30
 * seconds); seeking is done when the finger leaves the bar.
 */
public class VideoViewHolderControl {

    private final VideoViewHolder mHolder;
    private final VideoView mVideoView;
    private final String mUrl;
    private OnVideoControlProxy mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRunning;
    private boolean mDragging;

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (!mDragging && mVideoView.isPlaying()) {
                int position = mVideoView.getCurrentPosition();
                mHolder.seekBar.setProgress(position / 1000);
                mHolder.currentTimeTv.setText(formatTime(position));
            }
        }
    };

    public VideoViewHolderControl(VideoViewHolder holder, VideoView videoView, String url) {
        mHolder = holder;
        mVideoView = videoView;
        mUrl = url;
    }

    public void setOnVideoControlListener(OnVideoControlProxy listener) {
        mListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setup() {
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mHolder.seekBar.setMax(mVideoView.getDuration() / 1000);
                mHolder.imgIv.setVisibility(View.GONE);
                mVideoView.start();
                updatePlayButton();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updatePlayButton();
                mListener.onCompletion();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                updatePlayButton();
                mListener.onError(what, "视频播放失败(" + extra + ")");
                return true;
            }
        });
        mHolder.playPauseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    pause();
                } else {
                    mVideoView.start();
                    updatePlayButton();
                }
            }
        });
        mHolder.halfFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickHalfFullScreen();
            }
        });
        // Returns false so the SeekBar still tracks the finger and calls the screen's listener.
        mHolder.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Posted, so the bar has taken the last touch position first.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                mDragging = false;
                                mVideoView.seekTo(mHolder.seekBar.getProgress() * 1000);
                                mHolder.currentTimeTv.setText(formatTime(mHolder.seekBar.getProgress() * 1000));
                            }
                        });
                        break;
                }
                return false;
            }
        });
        startThread();
    }

    private void startThread() {
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    mHandler.post(mUpdateProgress);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public void stopThread() {
        mRunning = false;
        mHandler.removeCallbacks(mUpdateProgress);
    }

    public void pause() {
        mVideoView.pause();
        updatePlayButton();
    }

    private void updatePlayButton() {
        mHolder.playPauseIv.setImageResource(mVideoView.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Views of the player area, looked up in the view passed in (activity_video_rl).
     */
    public static class VideoViewHolder {
        /** Video box; its height and margins are set by the screen for half/full screen. */
        public RelativeLayout videoRl;
        /** Control bar at the bottom of the video box. */
        public View mediaControl;
        /** Cover over the video until it is ready to play. */
        public ImageView imgIv;
        public ImageView playPauseIv;
        public SeekBar seekBar;
        public TextView currentTimeTv;
        public View halfFullView;

        public VideoViewHolder(View view) {
            videoRl = (RelativeLayout) view.findViewById(R.id.video_rl);
            mediaControl = view.findViewById(R.id.media_control);
            imgIv = (ImageView) view.findViewById(R.id.img_iv);
            playPauseIv = (ImageView) view.findViewById(R.id.mediacontroller_play_pause);
            seekBar = (SeekBar) view.findViewById(R.id.mediacontroller_seekbar);
            currentTimeTv = (TextView) view.findViewById(R.id.mediacontroller_time_current);
            halfFullView = view.findViewById(R.id.mediacontroller_half_full);
        }
    }

    /**
     * Player events for the screen.
     */
    public interface OnVideoControlProxy {
        void onCompletion();

        void onClickHalfFullScreen();

        void onError(int what, String msg);
    }
}
