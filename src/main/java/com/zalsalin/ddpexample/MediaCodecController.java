/*
 * Plays a local file or stream by reading compressed samples with MediaExtractor and decoding them
 * with MediaCodec. setDataSource selects the first AC-3/E-AC-3 track and the first video track.
 * prepare creates and configures one decoder per selected track and builds a producer and a
 * consumer thread, and start launches both. The producer queues each sample into its track's
 * decoder; the consumer writes decoded audio to an AudioTrack and sends video frames to the
 * display surface, both threads reading the track indices and audio format from this object's
 * fields. Calls go setDataSource, setDisplay when there is video, prepare, start; pause, resume
 * and stop act on the running threads according to getState.
 */
package com.zalsalin.ddpexample;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.ByteBuffer;

public class MediaCodecController extends AbstractPlayerController {

    private static final String TAG = "MediaCodecController";

    /**
     * The extractor is replaced on each setDataSource and released by stop; the producer thread
     * reads from this same object.
     */
    private MediaExtractor mExtractor = null;

    private MediaCodec mCodecAudio = null;
    private MediaFormat mFormatAudio;
    private String      mMimeTypeAudio;
    /**
     * -10 means no track is selected. Any negative value fails the < 0 checks in setDataSource,
     * and unlike -1 it never matches getSampleTrackIndex, so an unselected track is never fed.
     */
    private int         mAudioTrackIndex = -10;

    /**
     * Decides whether prepare needs a surface and a video decoder, and whether the consumer also
     * drains video output.
     */
    private boolean             mHasVideo  = false;
    private SurfaceHolder       mSurfaceHolder   = null;
    private MediaCodec          mCodecVideo      = null;
    private MediaFormat         mFormatVideo;
    private String              mMimeTypeVideo;
    private int                 mVideoTrackIndex = -10;

    public static final String AC3_AUDIO = "audio/ac3";
    public static final String EAC3_AUDIO = "audio/eac3";
    public static final String TYPE_VIDEO = "video";

    /**
     * Built by prepare, started by start, joined and cleared by stop.
     */
    private ProducerThread mProducer;
    private ConsumerThread mConsumer;

    /**
     * Walks the regular codec list, skips encoders, and returns true on the first decoder listing
     * mime_type among its types, ignoring case. The inner break leaves the type loop and the found
     * check then leaves the codec loop.
     */
    private static boolean verifyDecoderAvailable(String mime_type)
    {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        boolean found = false;
        for (MediaCodecInfo codecinfo : mediaCodecList.getCodecInfos())
        {
            if ( !codecinfo.isEncoder() )
            {
                for (String type : codecinfo.getSupportedTypes())
                {
                    if (type.equalsIgnoreCase(mime_type))
                    {
                        Log.i(TAG, "Found codec "+codecinfo.getName()+" for the type "+mime_type);
                        found = true;
                        break;
                    }
                }
            }
            if (found)
                break;
        }
        if (!found)
            return false;
        return true;
    }

    /**
     * Shared loop control for both workers: clearing run ends the loop, and setting pause makes
     * each pass sleep 50 ms instead of touching the codecs.
     */
    private abstract class WorkThread extends Thread {
        protected boolean run = true;
        protected boolean pause = false;

        public void pauseThread() { pause = true; }
        public void resumeThread() { pause = false; }

        public void stopExecution() {
            run = false;
            // Joining makes stop wait until the thread leaves its loop, including any dequeue
            // timeout in progress, before the codecs and extractor it uses are stopped and
            // released.
            try { this.join(); } catch (InterruptedException e) { e.printStackTrace(); }
        }

        public abstract void run();
    }

    /**
     * Each pass looks at the track of the next sample and, if that track's decoder gives a free
     * input buffer within the timeout, copies the sample in and advances; with no free buffer the
     * same sample is retried on the next pass.
     */
    private class ProducerThread extends WorkThread {
        private MediaExtractor  extractor;
        private MediaCodec      codec_audio;
        private MediaCodec      codec_video;

        public ProducerThread setMediaExtractor(MediaExtractor e) { extractor = e; return this; }
        public ProducerThread setMediaCodec(MediaCodec c, boolean audio) {
            if (audio) { codec_audio = c; } else { codec_video = c; }
            return this;
        }

        @Override public void run() {
            boolean input_eos = false;
            boolean video_eos = false;
            int dequeueBufferIndex;
            long timeout = 300; // microseconds
            int sampleSize;
            long presTime;

            // A track whose sample read fails stops the loop at once, so the other decoder may never
            // see its own end-of-stream flag; at the end of the samples both decoders get theirs.
            while (run && !input_eos) {
                if (!pause) {
                    // getSampleTrackIndex gives -1 once the extractor has no samples left, which
                    // the last branch handles.
                    int currentTrackIndex = extractor.getSampleTrackIndex();

                    if (mAudioTrackIndex == currentTrackIndex) {
                        dequeueBufferIndex = codec_audio.dequeueInputBuffer(timeout);
                        if (dequeueBufferIndex >= 0) {
                            ByteBuffer buffer = codec_audio.getInputBuffer(dequeueBufferIndex);
                            // A negative size means no sample could be read, so an empty buffer
                            // carrying the end-of-stream flag is queued instead of data.
                            sampleSize = extractor.readSampleData(buffer, 0);

                            if (sampleSize < 0) {
                                sampleSize = 0;
                                presTime = 0;
                                input_eos = true;
                            } else {
                                presTime = extractor.getSampleTime();
                            }

                            codec_audio.queueInputBuffer(dequeueBufferIndex, 0, sampleSize, presTime, input_eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            // Advancing only after a successful queue means no sample is skipped
                            // when a buffer is not available.
                            if (!input_eos) { extractor.advance(); }
                        }
                    }
                    else if (mVideoTrackIndex == currentTrackIndex) {
                        dequeueBufferIndex = codec_video.dequeueInputBuffer(timeout);
                        if (dequeueBufferIndex >= 0) {
                            ByteBuffer buffer = codec_video.getInputBuffer(dequeueBufferIndex);
                            sampleSize = extractor.readSampleData(buffer, 0);

                            if (sampleSize < 0) {
                                sampleSize = 0;
                                presTime = 0;
                                input_eos = true;
                            } else {
                                presTime = extractor.getSampleTime();
                            }

                            codec_video.queueInputBuffer(dequeueBufferIndex, 0, sampleSize, presTime, input_eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            // Same handling as the audio branch, for the video decoder.
                            if (!input_eos) { extractor.advance(); }
                        }
                    }
                    else if (-1 == currentTrackIndex) {
                        // No more samples: signal end of stream to the video decoder, if any, then
                        // to the audio decoder and stop feeding
                        if (codec_video != null && !video_eos) {
                            dequeueBufferIndex = codec_video.dequeueInputBuffer(timeout);
                            if (dequeueBufferIndex >= 0) {
                                codec_video.queueInputBuffer(dequeueBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                // With video_eos set, later passes fall through to the audio
                                // branch; the loop ends only after the audio decoder has taken its
                                // flag. For audio-only content codec_video is null and the audio
                                // branch runs at once.
                                video_eos = true;
                            }
                        } else {
                            dequeueBufferIndex = codec_audio.dequeueInputBuffer(timeout);
                            if (dequeueBufferIndex >= 0) {
                                codec_audio.queueInputBuffer(dequeueBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                input_eos = true;
                            }
                        }
                    }
                }
                else if (pause) {
                    // Paused passes sleep rather than spin.
                    try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
        }
    }

    /**
     * Range that getAudioTrack clamps the sample rate into, e.g. a format reporting 96000 Hz gets
     * a 48000 Hz track.
     */
    private static final int MIN_SUPPORTED_ANDROID_SAMPLE_RATE = 4000;
    private static final int MAX_SUPPORTED_ANDROID_SAMPLE_RATE = 48000;

    /**
     * Copies decoded audio into an AudioTrack in streaming mode and releases video buffers to the
     * surface. The loop ends when the audio decoder emits end of stream, after which completion is
     * reported through sendComplete and the track is released.
     */
    private class ConsumerThread extends WorkThread {
        private MediaCodec  codec_audio;
        private MediaCodec  codec_video;

        private AudioTrack mTrack;

        public ConsumerThread setMediaCodec(MediaCodec c, boolean audio) {
            if (audio) { codec_audio = c; } else { codec_video = c; }
            return this;
        }

        @Override public void pauseThread() {
            pause = true;
            // Pausing the track halts sound at once rather than after the loop's next pass.
            if (mTrack != null) mTrack.pause();
        }

        @Override public void resumeThread() {
            // The track is playing again before the loop resumes writing to it.
            if (mTrack != null) mTrack.play();
            pause = false;
        }

        @Override public void run() {
            int chunkSize;
            ByteBuffer buffer;
            boolean output_eos = false;
            int dequeueBufferIndex;
            long timeout = 300; // microseconds

            // The track is built from the container's audio format; a different decoder output
            // format is handled in the format-change branch below.
            mTrack = getAudioTrack(mFormatAudio);
            mTrack.play();

            MediaCodec.BufferInfo  bufferInfoAudio = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo  bufferInfoVideo = new MediaCodec.BufferInfo();

            while (run && !output_eos) {
                if (!pause) {
                    dequeueBufferIndex = codec_audio.dequeueOutputBuffer(bufferInfoAudio, timeout);
                    if (dequeueBufferIndex >= 0) {

                        buffer = codec_audio.getOutputBuffer(dequeueBufferIndex);
                        // Copying into a byte array lets the codec buffer go back to the decoder
                        // before the write to the AudioTrack.
                        byte[] chunk = new byte[bufferInfoAudio.size];
                        buffer.get(chunk);
                        buffer.clear();

                        codec_audio.releaseOutputBuffer(dequeueBufferIndex, false);

                        if (chunk.length > 0) { mTrack.write(chunk, 0, chunk.length); }

                        // The end-of-stream flag can come on a buffer that also carries data, so
                        // it is checked after that data is written.
                        if ((bufferInfoAudio.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d(TAG, "Spotted end of stream.");
                            output_eos = true;
                            sendComplete();
                        }
                    }
                    else if (dequeueBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        // An AudioTrack's channel mask cannot change, so a different channel count
                        // means a new track; a sample-rate difference alone is met with
                        // setPlaybackRate. E.g. a stereo track and a decoder now reporting 6
                        // channels gives a new 5.1 track.
                        mFormatAudio = codec_audio.getOutputFormat();
                        Log.d(TAG, "Output format has changed to " + mFormatAudio);
                        if (mFormatAudio.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != mTrack.getChannelCount()) {
                            mTrack.stop();
                            mTrack.flush();
                            mTrack.release();
                            mTrack = getAudioTrack(mFormatAudio);
                            if (mTrack == null) {
                                // No channel configuration could be built; the error is reported
                                // and the loop left, and the cleanup below skips the null track.
                                sendError(PLAYER_ERROR_SOURCE_NOT_SUPPORTED, 0);
                                break;
                            }
                            else {
                                mTrack.play();
                            }
                        }
                        else if (mTrack.getSampleRate() != mFormatAudio.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
                            mTrack.setPlaybackRate(mFormatAudio.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                        }
                    }

                    // Video output is polled on the same pass as audio, so one pass can wait for
                    // up to two timeouts.
                    if (mHasVideo) {
                        dequeueBufferIndex = codec_video.dequeueOutputBuffer(bufferInfoVideo, timeout);
                        if (dequeueBufferIndex >= 0) {
                            // Passing true sends the frame to the surface the decoder was
                            // configured with.
                            codec_video.releaseOutputBuffer(dequeueBufferIndex, true);
                        }
                        else if (dequeueBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            Log.d(TAG, "Video New format " + codec_video.getOutputFormat());
                        }
                    }
                }
                else if (pause) {
                    try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
                }
            }

            // Reached on stop, end of stream or the error break; the track is released here so no
            // audio resource outlives the thread.
            if (mTrack != null) {
                mTrack.stop();
                mTrack.flush();
                mTrack.release();
                mTrack = null;
            }
        }
    }

    /**
     * Returns RET_NO_ERROR when paused or already paused or stopped, RET_ERR_ILLEGAL_STATE
     * otherwise.
     */
    public int pause() {
        int retVal = RET_ERR_ILLEGAL_STATE;
        switch (getState()) {
            case STATE_PREPARED:
                retVal = RET_ERR_ILLEGAL_STATE;
                break;
            case STATE_PLAYING:
                // The consumer pauses first so its AudioTrack halts immediately; the producer then
                // stops queueing input.
                mConsumer.pauseThread();
                mProducer.pauseThread();
                setState(STATE_PAUSED);
                retVal = RET_NO_ERROR;
                break;
            case STATE_PAUSED:
                retVal = RET_NO_ERROR;
                break;
            case STATE_STOPPED:
                retVal = RET_NO_ERROR;
                break;
            default:
                break;
        }

        return retVal;
    }

    public int stop() {
        // Threads are stopped and joined before the codecs and extractor they use are released.
        // Every step checks for null, so stop can run in any state and more than once.
        if (mProducer != null) {
            mProducer.stopExecution();
            mProducer = null;
        }

        if (mConsumer != null) {
            mConsumer.stopExecution();
            mConsumer = null;
        }

        if (mCodecAudio != null){
            mCodecAudio.stop();
            mCodecAudio.release();
            mCodecAudio = null;
        }
        if (mCodecVideo != null){
            mCodecVideo.stop();
            mCodecVideo.release();
            mCodecVideo = null;
        }

        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }

        setState(STATE_STOPPED);
        flushHandler();
        quitHandler();
        return RET_NO_ERROR;
    }

    public int setDataSource(String filePath) {
        /**
         * Verify whether the file exists.
         * If it does not, will report an error and return.
         * If it does, then continue to setting the data source
         */
        if (!PlayerUtil.isStreaming(filePath) && !PlayerUtil.fileExists(filePath)) {
            sendError(PLAYER_ERROR_SOURCE_NOT_AVAILABLE, 0);
            return RET_ERR_FILE_SOURCE;
        }

        // mExtractor instance can only have one data source.
        // So if there is any data source set before, reset the extractor.
        if (mExtractor != null) {
            // The old extractor is released before a new one replaces it.
            mExtractor.release();
        }

        mExtractor = new MediaExtractor();

        try {
            // Stream URLs are passed as given; local paths are turned into absolute paths.
            if (PlayerUtil.isStreaming(filePath)) {
                mExtractor.setDataSource(filePath);
            } else {
                mExtractor.setDataSource((new File(filePath)).getAbsolutePath());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            setState(STATE_UNINITIALISED);
            sendError(PLAYER_ERROR_SOURCE_NOT_SUPPORTED, 0);
            return RET_ERR_NOT_SUPPORTED;
        }

        int numTracks = mExtractor.getTrackCount();

        // The first AC-3/E-AC-3 track and the first track whose MIME contains "video" are
        // selected; the indices of an earlier source are cleared first.
        mAudioTrackIndex = mVideoTrackIndex = -10;
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Example: tracks video/avc, audio/eac3, audio/ac3 give video index 0 and audio index
            // 1; the AC-3 track at 2 is skipped because an audio index is already set.
            if ((mime.equals(AC3_AUDIO) || mime.equals(EAC3_AUDIO)) && mAudioTrackIndex < 0) {
                mExtractor.selectTrack(i);
                mFormatAudio = format;
                mMimeTypeAudio = mime;
                mAudioTrackIndex = i;
                // Only a supported audio track moves the state to INITIALISED, which prepare
                // requires.
                setState(STATE_INITIALISED);
                Log.d(TAG, "selected audio track with type: " + mime);
            }
            // TODO: unify type names in compare and contains. Add more to the list
            else if (mime.contains(TYPE_VIDEO) && mVideoTrackIndex < 0) {
                mExtractor.selectTrack(i);
                mFormatVideo = format;
                mMimeTypeVideo = mime;
                mVideoTrackIndex = i;
                mHasVideo = true;
                Log.d(TAG, "selected video track with type: " + mime);
            }
        }

        // Video alone is not enough: without an AC-3 or E-AC-3 track the source is rejected.
        if (mAudioTrackIndex < 0) {
            Log.e(TAG, "There is no audio content in this file");
            setState(STATE_UNINITIALISED);
            sendError(PLAYER_ERROR_SOURCE_NOT_SUPPORTED, 0);
            return RET_ERR_FILE_SOURCE;
        }

        return RET_NO_ERROR;
    }

    public int setDisplay(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            Log.e(TAG, "MediaCodecController.setDisplay, the surfaceHolder is null");
            return RET_ERR_PARAM;
        }
        // Only the holder is stored; prepare takes its surface, so for video this must come before
        // prepare.
        mSurfaceHolder = surfaceHolder;
        return RET_NO_ERROR;
    }

    public int prepare() {
        // Only valid right after a data source with audio was set.
        if (getState() != STATE_INITIALISED) {
            return RET_ERR_ILLEGAL_STATE;
        }

        if (mHasVideo && mSurfaceHolder == null) {
            Log.e(TAG, "setDisplay should be set for  " + mFormatVideo);
            return RET_ERR_ILLEGAL_STATE;
        }

        try {
            // createDecoderByType throws when no decoder handles the type; the catch clears both
            // fields and returns before any thread is built.
            mCodecAudio = MediaCodec.createDecoderByType(mMimeTypeAudio);
            if (mHasVideo) mCodecVideo = MediaCodec.createDecoderByType(mMimeTypeVideo);
        } catch(Exception e) {
            Log.e(TAG, "Something isn't right ", e);
            mCodecAudio = null;
            mCodecVideo = null;
            return RET_ERR_NOT_SUPPORTED;
        }

        if (mCodecAudio == null) {
            Log.e(TAG, "System cannot find decoder for the mime type: " + mMimeTypeAudio);
            sendError(PLAYER_ERROR_NO_CODEC, 0);
            return RET_ERR_NOT_SUPPORTED;
        }

        Log.e(TAG, "MediaFormat for the decoder is " + mFormatAudio);
        // No surface for audio: the consumer reads the PCM output back from the decoder.
        mCodecAudio.configure(mFormatAudio, null, null, 0);

        // Enable Dolby UDC if possible
        try {
            Bundle udc_on = new Bundle(1);
            udc_on.putInt("dolby_processed_audio", 1);
            // An IllegalStateException here is only logged, and preparation continues without the
            // setting.
            mCodecAudio.setParameters(udc_on);
        }
        catch (IllegalStateException e) {
            Log.w(TAG, "Can not enable post-processing in UDC");
        }

        if (mCodecVideo != null) {
            Log.e(TAG, "MediaFormat for the decoder is " + mFormatVideo);
            // The video decoder renders straight to the holder's surface.
            mCodecVideo.configure(mFormatVideo, mSurfaceHolder.getSurface(), null, 0);
        }
        else {
            Log.e(TAG, "No video is found.");
        }

        // Both threads get the same decoder objects this controller holds; they are built here but
        // started only by start.
        mProducer = new ProducerThread().setMediaExtractor(mExtractor);
        mProducer.setMediaCodec(mCodecAudio, true);
        if (mHasVideo) mProducer.setMediaCodec(mCodecVideo, false);

        mConsumer = new ConsumerThread().setMediaCodec(mCodecAudio, true);
        if (mHasVideo) mConsumer.setMediaCodec(mCodecVideo, false);

        setState(STATE_PREPARED);
        sendPrepared();

        return RET_NO_ERROR;
    }

    public int start() {
        if (getState() != STATE_PREPARED){
            return RET_ERR_ILLEGAL_STATE;
          }
        // Decoders must be started before the threads dequeue from them. The state then becomes
        // PLAYING, so a second start is refused before Thread.start could run twice.
        mCodecAudio.start();
        if (mHasVideo) mCodecVideo.start();
        mProducer.start();
        mConsumer.start();
        setState(STATE_PLAYING);
        return RET_NO_ERROR;
    }

    public int resume() {
        int retVal;
        if (getState() != STATE_PAUSED) {
            retVal = RET_ERR_ILLEGAL_STATE;
        } else {
            // The consumer's resumeThread also restarts its AudioTrack.
            mProducer.resumeThread();
            mConsumer.resumeThread();
            setState(STATE_PLAYING);
            retVal = RET_NO_ERROR;
        }
        return retVal;
    }

    /**
     * Clamps the format's sample rate to 4000 to 48000 Hz and looks for a track for its channel
     * count; e.g. 44100 stays, 2000 becomes 4000.
     */
    private AudioTrack getAudioTrack(MediaFormat format) {
        Log.i(TAG,"getAudioTrack from format: "+format);

        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (sampleRate < MIN_SUPPORTED_ANDROID_SAMPLE_RATE) {
            sampleRate = MIN_SUPPORTED_ANDROID_SAMPLE_RATE;
        }
        else if (sampleRate > MAX_SUPPORTED_ANDROID_SAMPLE_RATE) {
            sampleRate = MAX_SUPPORTED_ANDROID_SAMPLE_RATE;
        }

        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        return (getSupportedAudioTrack(sampleRate, channelCount));
    }

    /**
     * Tries 8, 6, 2 then 1 channels, skipping counts above the desired one, and returns the first
     * AudioTrack that constructs, or null if none does. E.g. desired 6: 8 is skipped, 6 tried,
     * then 2 and 1 if construction throws; a desired count below 1 skips all and returns null.
     */
    private AudioTrack getSupportedAudioTrack(int sampleRate, int desiredChannelCount) {
        int[] supportedChannelCount = {8, 6, 2, 1};

        boolean isSupported;
        int channelConfig;
        int bufferSize;

        AudioTrack audioTrack = null;
        int i = 0;
        do {
            isSupported = false;
            if (supportedChannelCount[i] <= desiredChannelCount) {
                int channels = getChannelConfig(supportedChannelCount[i]);
                // The track buffer is twice the platform minimum for 16-bit PCM at this rate and
                // layout.
                bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);

                try {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            sampleRate,
                            channels,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize * 2,
                            AudioTrack.MODE_STREAM,
                            AudioManager.AUDIO_SESSION_ID_GENERATE);
                    audioTrack.attachAuxEffect(-1);
                    isSupported = true;
                    Log.d(TAG, "channelConfig = " + Integer.toHexString(channels));
                }catch (Exception e) {
                    Log.d(TAG, supportedChannelCount[i] + " channels configuration is not supported", e);
                }
            }
            // i advances only on failure, so on success it still indexes the chosen count and
            // reaching the array length means every option failed.
            if (!isSupported) {
                i++;
            }
        }while (!isSupported && i < supportedChannelCount.length);

        if (i >= supportedChannelCount.length) {
            Log.wtf(TAG, "No supported channel configuration detected");
        }

        return audioTrack;
    }

    /**
     * Maps a channel count to an AudioFormat output mask; any count other than 1, 2, 6 or 8 gives
     * 0.
     */
    private int getChannelConfig(int channelCount) {
        int config;
        switch (channelCount) {
            case 1:
                config = AudioFormat.CHANNEL_OUT_MONO; // 4
                break;
            case 2:
                config = AudioFormat.CHANNEL_OUT_STEREO; // 12
                break;
            case 6:
                config = AudioFormat.CHANNEL_OUT_5POINT1; // 252
                break;
            case 8:
                config = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND; // 6396
                break;
            default:
                config = 0;
        }
        return config;
    }
}
