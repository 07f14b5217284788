package cc.xiaoxi.lib.assist.task;

import android.content.Context;

public abstract class LoopTask extends BaseTask {
    public final String TAG=getClass().getSimpleName();

    public volatile boolean isLoop=false;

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
        // isLoop was set by startTask before the thread started, so a stopTask that arrives
        // before this point ends the loop after one pass.
        loop();
    }

    @Override
    public void startTask(){
        this.isLoop=true;
        super.startTask();
    }

    @Override
    public void stopTask(){
        super.stopTask();
        this.isLoop=false;
    }

}
