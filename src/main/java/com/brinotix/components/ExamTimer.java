package com.brinotix.components;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * Counts down (DOWN) or up (UP), driven by a Handler bound to the constructing thread's Looper, so
 * construct on a Looper thread; callbacks run there.
 */
public abstract  class ExamTimer {

    //Constants
    private static final int MSG = 1;

    /**
     * Elapsed lap time in milliseconds not yet reported by {@link #getLapTime()}
     */
    private long lapTimeOffset;
    private long lapTimeStart;
    private long mPauseTime;
    private final long mCountdownInterval = 1000;
    private TimerMode mMode = TimerMode.DOWN;

    private long mStopTimeInFuture;
    private State mStatus = State.CANCELLED;
    /**
     * The number of millis in the future from the call to {@link #start()}
     * until the countdown is done and {@link #onFinish()} is called.
     */
    private final long mMillisInFuture;

    public enum State {
        PAUSED,
        RUNNING,
        STOP ,
        CANCELLED,
        FINISH;
    }

    public enum TimerMode{

        DOWN(-1),
        UP (1);

        private int code;
        TimerMode(int code){
            this.code = code;
        }

        public int getValue(){
            return code;
        }
    }

    public ExamTimer(long millisInFuture, TimerMode objMode){
        mMillisInFuture = millisInFuture;
        mMode = objMode;
        lapTimeOffset = 0;
    }

    public  State getStatus(){
        return  mStatus;
    }


    public final void cancel() {
        mHandler.removeMessages(MSG);
        mStatus = State.CANCELLED;
    }

    public final synchronized ExamTimer start() {

        if (mMillisInFuture <= 0 && mMode == TimerMode.DOWN) {
            mStatus = State.FINISH;
            onFinish();
        } else {

            lapTimeStart = SystemClock.elapsedRealtime();
            // DOWN stores now + millis + offset, UP stores -now + millis + offset, so stop + now *
            // value yields remaining or elapsed time. Example: DOWN with 60000 started at 5000
            // stores 65000, and at 20000 leaves 45000; UP with 0 stores -5000, and at 20000 reads
            // 15000.
            mStopTimeInFuture = ( lapTimeStart * mMode.getValue() * -1) + mMillisInFuture + lapTimeOffset;
            lapTimeOffset = 0;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
            mStatus = State.RUNNING;
        }

        return this;
    }

    public long pause(){

        lapTimeOffset = lapTimeOffset + (SystemClock.elapsedRealtime() - lapTimeStart);
        // DOWN keeps remaining millis, UP the negated reading (e.g. -15000), which resume inverts
        // back. The pending tick stays queued; the handler ignores it while PAUSED.
        mPauseTime = (mStopTimeInFuture * mMode.getValue()  * -1)  - SystemClock.elapsedRealtime() ;
        mStatus = State.PAUSED;
        return  mPauseTime;
    }

    public void stop() {
        mHandler.removeMessages(MSG);
        // The running lap is kept, for a getLapTime call from onFinish; a later pause adds only what follows.
        if (mStatus == State.RUNNING) lapTimeOffset = lapTimeOffset + (SystemClock.elapsedRealtime() - lapTimeStart);
        lapTimeStart = SystemClock.elapsedRealtime();
        mStopTimeInFuture = 0;
        mStatus = State.FINISH;
        onFinish();
    }

    public long resume(){

        lapTimeStart = SystemClock.elapsedRealtime();
        mStopTimeInFuture =  mPauseTime +  lapTimeStart;
        mStopTimeInFuture =  mStopTimeInFuture *  (mMode.getValue() * -1);
        mStatus = State.RUNNING;


        mHandler.removeMessages(MSG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return mPauseTime;
    }

    /**
     * Returns whole seconds since the previous call. Example: 2500 ms accumulated returns 2 and
     * keeps 500.
     */
    public long getLapTime(){
        long tmplapTimeOffset ;

        if(mStatus == State.RUNNING){
            //If the clock running update time.
            lapTimeOffset = lapTimeOffset + (SystemClock.elapsedRealtime() - lapTimeStart);
        }

        tmplapTimeOffset = lapTimeOffset / 1000;
        lapTimeOffset =  lapTimeOffset % 1000;    //Whole seconds are reported; only the millisecond remainder stays in the offset.
        lapTimeStart = SystemClock.elapsedRealtime();

        return tmplapTimeOffset;

    }

    public void addTime(int intOffsetTime){

        Log.i("Offset"," Offset "+ intOffsetTime);
        // Applies only while not running; the seconds become millis added at the next start or lap
        // read. The int multiplication overflows above 2,147,483 seconds.
        if(getStatus() != State.RUNNING)
            lapTimeOffset =  lapTimeOffset + (intOffsetTime * 1000);
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (ExamTimer.this) {


                if(mStatus != State.PAUSED) {

                    final long millisLeft = mStopTimeInFuture + (SystemClock.elapsedRealtime() * mMode.getValue()) ;

                    if(millisLeft <= 0 && mMode == TimerMode.DOWN && mStatus != State.FINISH) {
                        lapTimeOffset = lapTimeOffset + (SystemClock.elapsedRealtime() - lapTimeStart);
                        lapTimeStart = SystemClock.elapsedRealtime();
                        mStatus = State.FINISH;
                        onFinish();
                    } else if( mMode == TimerMode.UP && mStatus == State.FINISH){
                        // finished count-up timer: nothing more to schedule

                    } else if (millisLeft < mCountdownInterval) {
                        // no tick, just delay until done
                        sendMessageDelayed(obtainMessage(MSG), millisLeft);

                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        long delay;
                        if (mStatus != State.CANCELLED) {
                            // take into account user's onTick taking time to
                            // execute
                            delay =  mCountdownInterval + lastTickStart - SystemClock.elapsedRealtime();

                            // special case: user's onTick took more than interval to
                            // complete, skip to next interval
                            while (delay < 0) delay += mCountdownInterval;

                            if(mStatus != State.CANCELLED) {
                                sendMessageDelayed(obtainMessage(MSG), delay);
                            }
                        }
                    }
                }
            }
        }
    };
}
