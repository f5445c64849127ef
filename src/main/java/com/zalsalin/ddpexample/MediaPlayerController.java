/*
 * Wraps the platform MediaPlayer in the same controller interface: setDataSource checks the path
 * and registers this object for the player's callbacks, prepare is synchronous for local files and
 * asynchronous for streams, and playback calls pass straight to the player. Player callbacks
 * become calls on the base listener: preparation is reported once, waiting for the video size when
 * the content has video, unsupported-media errors are remapped, and completion is dropped after
 * any error.
 */
package com.zalsalin.ddpexample;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.HashMap;

/**
 * A class which uses MediaPlayer.
 */

public class MediaPlayerController extends AbstractPlayerController implements MediaPlayer.OnPreparedListener,
                                                                               MediaPlayer.OnErrorListener,
                                                                               MediaPlayer.OnBufferingUpdateListener,
                                                                               MediaPlayer.OnVideoSizeChangedListener,
                                                                               MediaPlayer.OnCompletionListener {

    private static final String TAG = "MediaPlayerController";

    /**
     * Created once in the constructor; stop releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayer  = null;
    private String      mFilePath     = null;
    /**
     * Set by every error path; onCompletion checks it so completion after an error reaches no
     * listener.
     */
    private boolean     mHasError     = false;
    /**
     * onPrepared only reaches the listener once both preparation is done and, for video, the video
     * size is known; these two flags track that, and the third keeps it to one call.
     */
    private boolean     mPrepared     = false;
    private boolean     mVideoSizeKnown = false;
    private boolean     mPreparedReported = false;
    /**
     * Filled by onVideoSizeChanged; start fixes the surface size to these values.
     */
    private int         mVideoWidth;
    private int         mVideoHeight;

    private SurfaceHolder mSurfaceHolder = null;

    public MediaPlayerController() {
        mMediaPlayer = new MediaPlayer();
    }

    public int setDisplay(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            Log.e(TAG, "MediaPlayerController.setDisplay, the surfaceHolder is null");
            return RET_ERR_PARAM;
        }

        mSurfaceHolder = surfaceHolder;
        // The holder is handed to the player at once rather than kept for prepare.
        mMediaPlayer.setDisplay(mSurfaceHolder);

        return RET_NO_ERROR;
    }

    public int setDataSource(String filePath) {
        /**
         * Verify whether the file exists.
         * If it does not, will log an error and return.
         * If it does, then continue to setting the data source
         */
        if (!PlayerUtil.isStreaming(filePath) && !PlayerUtil.fileExists(filePath)) {
            Log.e(TAG, "MediaPlayerController.setDataSource(), source file does not exist, filePath = " + filePath);
            return RET_ERR_FILE_SOURCE;
        }

        mFilePath = filePath;

        try {
            mMediaPlayer.setDataSource(mFilePath);

            // Callbacks are registered only after setDataSource succeeds.
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            return RET_NO_ERROR;
        } catch(Exception e) {
            Log.e(TAG, "MediaPlayerController.setDataSource(), failed on setDataSource, filePath = " + filePath, e);

            // Goes through onError, so mHasError is set and the listener gets the error with extra
            // 0.
            onError(PLAYER_ERROR_SOURCE_NOT_SUPPORTED, 0);
            return RET_ERR_PLAYBACK;
        }
    }

    @Override
    public int prepare() {
        // Streams prepare in the background and report through the prepared callback; local files
        // prepare on the calling thread.
        if (PlayerUtil.isStreaming(mFilePath)) {
            try {
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "Fail when call mediaplayer.prepareAsync()", e);
                return RET_ERR_PLAYBACK;
            }
        } else {
            Log.d(TAG, "local file, prepare()");
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                Log.e(TAG, "Fail when call mediaplayer.prepare()", e);
                return RET_ERR_PLAYBACK;
            }
        }

        return RET_NO_ERROR;
    }

    public int start() {
        try {
            // Requires setDisplay first: with no holder this throws, the catch returns
            // RET_ERR_PLAYBACK and playback does not start.
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
            mMediaPlayer.start();
            return RET_NO_ERROR;
        }
        catch(Exception e) {
            Log.e(TAG, "Failed to start playback", e);
            return RET_ERR_PLAYBACK;
        }
    }

    public int pause() {
        mMediaPlayer.pause();
        return RET_NO_ERROR;
    }

    public int stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        return RET_NO_ERROR;
    }

    @Override
    public int resume() {
        // MediaPlayer.start also continues from the paused position.
        mMediaPlayer.start();
        return RET_NO_ERROR;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(what, extra);
        // Returning false makes MediaPlayer call onCompletion as well; mHasError keeps it from reaching the listener
        return false;
    }

    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;

        /**
         * Wait for the video size unless the content has no video.
         */
        if (mPrepared && (mVideoSizeKnown || !hasVideo(mFilePath))) {
            onPrepared();
        }
    }

    public void onCompletion(MediaPlayer mp) {
        onCompletion();
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Not use it at this moment
    }

    /**
     * Whichever of the prepared and size callbacks comes last triggers the report; later size
     * changes are still stored for start, and mPreparedReported keeps the listener from hearing
     * preparation twice.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d(TAG, "onVideoSizeChanged, width = " + width + "; height = " + height);
        mVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mPrepared && mVideoSizeKnown) {
            onPrepared();
        }
    }

    /**
     * hasVideo is used to check whether the media content has video or not,
     * using MediaMetadataRetriever.
     */
    private boolean hasVideo(String filePath) {
        // Defaults to true, so a source the retriever cannot open counts as video and preparation
        // waits for a video size. Only a missing has-video entry counts as no video.
        boolean hasVideo = true;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        try {
            if (PlayerUtil.isStreaming(mFilePath)) {
                // Streams are opened with an empty header map.
                metaRetriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                metaRetriever.setDataSource(filePath);
            }

            String videoExists = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (videoExists == null) {
                hasVideo = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "MediaPlayerController.hasVideo(), failed on setDataSource, filePath = " + filePath, e);
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                // Nothing is left to free.
            }
        }

        return hasVideo;
    }

    private void onPrepared() {
        Log.d(TAG, "user-defined onPrepared is called");
        if (mListener != null && !mPreparedReported) {
            mPreparedReported = true;
            mListener.onPrepared();
        }
    }

    private void onError(int what, int extra) {
        Log.d(TAG, "user-defined onError is called, what = " + what + "; extra = " + extra);

        // Set before the listener check so completion stays suppressed even when no listener is
        // attached.
        mHasError = true;

        if (mListener != null) {
            // Unsupported content maps to PLAYER_ERROR_SOURCE_NOT_SUPPORTED, the same code
            // MediaCodecController sends for unreadable or audio-less sources.
            if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                mListener.onError(PLAYER_ERROR_SOURCE_NOT_SUPPORTED, extra);
            } else {
                mListener.onError(what, extra);
            }
        }
    }

    private void onCompletion() {
        Log.d(TAG, "user-defined onCompletion is called");
        if (!mHasError && mListener != null) {
            mListener.onCompletion();
        }
    }
}
