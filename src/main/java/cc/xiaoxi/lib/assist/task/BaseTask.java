/*
 * A Thread whose run calls initRun then startRun on the new thread. startTask starts it, which
 * Thread allows only once; stopTask runs stopRun on the caller's thread.
 */
package cc.xiaoxi.lib.assist.task;

import android.content.Context;

public abstract class BaseTask extends Thread {
    public final String TAG=getClass().getSimpleName();

    public Context context;

    public BaseTask(Context context){
        this.context=context;
    }

    public abstract void initRun();
    public abstract void startRun();
    public abstract void stopRun();

    @Override
    public void run() {
        super.run();

        initRun();
        startRun();
    }

    public synchronized void startTask(){
        start();
    }

    public synchronized void stopTask(){
        stopRun();
    }
}
