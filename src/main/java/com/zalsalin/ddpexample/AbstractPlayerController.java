/*
 * Base player controller that delivers prepared, error and completion events to one listener
 * through a private handler thread. The constructor only creates the thread. init starts it and
 * binds the handler to its looper, so init must run before any send, flush or getHandler call.
 * Subclasses call sendPrepared, sendError and sendComplete, and the handler then invokes the
 * listener on that background thread, not on the caller's thread. flushHandler drops pending
 * events and quitHandler stops the thread.
 */
package com.zalsalin.ddpexample;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public abstract class AbstractPlayerController implements IPlayerController {

    /**
     * The handler messages
     */
    protected static final int MSG_PREPARED = 0;
    protected static final int MSG_COMPLETED = 1;
    protected static final int MSG_ERROR = 2;

    /**
     * Holds the controller only weakly, so queued messages do not keep it reachable. If the
     * controller is gone or has no listener, the message falls through to the base handler.
     */
    private static class InternalMessagingHandler extends Handler {
        private final WeakReference<AbstractPlayerController> ref;

        public InternalMessagingHandler(Looper looper, AbstractPlayerController owner) {
            super(looper);
            ref = new WeakReference<AbstractPlayerController>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractPlayerController outer = ref.get();

            if (outer == null || outer.mListener == null) {
                super.handleMessage(msg);
                return;
            }

            // Calls the listener with the proper message
            IPlayerEventListener playerListener = outer.mListener;

            switch (msg.what) {
                case AbstractPlayerController.MSG_PREPARED: {
                    // The PREPARED state is recorded here, on the handler thread, and only when a
                    // listener is set.
                    outer.setState(IPlayerController.STATE_PREPARED);
                    playerListener.onPrepared();
                    break;
                }
                case AbstractPlayerController.MSG_ERROR: {
                    // arg1 and arg2 carry the type and extra values passed to sendError.
                    playerListener.onError(msg.arg1, msg.arg2);
                    break;
                }
                case AbstractPlayerController.MSG_COMPLETED: {
                    playerListener.onCompletion();
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Sends the player controller messages through the internal handler thread
     */
    protected InternalMessagingHandler mHandler;

    /**
     * The listener for the player controller events
     */
    protected IPlayerController.IPlayerEventListener mListener;

    /**
     * Current player state.
     */
    private int mState = STATE_UNINITIALISED;

    /**
     * Internal handler thread
     */
    private HandlerThread mHandlerThread;

    public AbstractPlayerController() {
        super();

        mHandlerThread = new HandlerThread("PlayerControler_internalHandler");
    }

    @Override
    public int init(Context context) {
        // A thread can be started only once, so a second init call throws. getLooper waits until
        // the started thread's looper exists.
        mHandlerThread.start();
        mHandler = new InternalMessagingHandler(mHandlerThread.getLooper(), this);

        return RET_NO_ERROR;
    }

    @Override
    abstract public int setDataSource(String path);

    @Override
    public int setDisplay(SurfaceHolder holder) {
        return RET_NO_ERROR;
    }

    @Override
    public int setEventListener(IPlayerEventListener listener) {
        mListener = listener;
        return RET_NO_ERROR;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    abstract public int prepare();

    @Override
    abstract public int start();

    @Override
    abstract public int resume();

    @Override
    abstract public int pause();

    @Override
    abstract public int stop();

    protected void sendError(int type, int extra) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, type, extra));
    }

    protected void sendPrepared() {
        mHandler.sendEmptyMessage(MSG_PREPARED);
    }

    protected void sendComplete() {
        mHandler.sendEmptyMessage(MSG_COMPLETED);
    }

    protected void sendCompleteDelayed(long delayMillis) {
        // A delayed completion stays queued until it fires or flushHandler removes it.
        mHandler.sendEmptyMessageDelayed(MSG_COMPLETED, delayMillis);
    }

    protected void setState(int state) {
        mState = state;
    }

    protected void flushHandler() {
        // Removes queued copies of all three event kinds, including delayed completions, so none
        // of them reaches the listener afterwards.
        mHandler.removeMessages(MSG_COMPLETED);
        mHandler.removeMessages(MSG_ERROR);
        mHandler.removeMessages(MSG_PREPARED);
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void quitHandler() {
        // The thread is never restarted, so after it quits, later sends are not delivered.
        if (mHandlerThread.isAlive()) {
            mHandlerThread.quit();
        }
    }

}
