package cc.xiaoxi.lib.assist.task;

import android.content.Context;

public abstract class LoopTask extends BaseTask {
    public final String TAG=getClass().getSimpleName();

    public boolean isLoop=false;

    public abstract void onLoop();

    public LoopTask(Context context){
        super(context);
    }

    private void loop(){
        // do-while runs onLoop at least once, even if stopTask cleared isLoop first.
        do {
            onLoop();
        }while (isLoop);
    }

    @Override
    public void startRun() {
        // Set again here on the worker thread. A stopTask that arrives before this point is
        // overwritten, so the loop keeps running.
        isLoop=true;
        loop();
    }

    @Override
    public void startTask(){
        super.startTask();
        this.isLoop=true;
    }

    @Override
    public void stopTask(){
        super.stopTask();
        this.isLoop=false;
    }

}
