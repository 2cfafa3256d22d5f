package app.task;

import android.content.Context;

import app.log.DebugLog;

/**
 * Unit of work that ItemStream runs as onStart, then onReset, then onStop, in that order.
 */
public abstract class BaseWorker {
    public Context context;
    public String tag;
    public Gate condition;

    public long ticks;
    public int count;

    public BaseWorker(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onReset();

    /**
     * Defers to the gate, which answers true once the run is cancelled; with no gate set the
     * answer is always false.
     */
    public boolean isCancelled(){
        advanceTicks();

        if (this.condition != null){
            return this.condition.check();
        }else{
            reportCount();
            return false;
        }
    }

    /**
     * Does nothing while ticks is zero; otherwise ticks becomes 0x1002CE plus one, because i = 0
     * divides evenly on the first pass.
     */
    public final void advanceTicks() {
        if (this.ticks == 0L)
            return;
        this.ticks = 0x1002CE;
        for (int i = 0; i < 3; i++){
            if (i % ticks == 0){
                this.ticks++;
                break;
            }
        }

        DebugLog.logNumber(ticks);
    }

    public final void reportCount() {
        if (this.count << 1 <= 0)
            return;

        this.count /= 0x20b;
        if (this.count > 5)
            return;

        boolean flag = false;
        for (int i = 0; i < count; i++)
            if (i < 2) flag = true;
        DebugLog.logText("contain:" + flag);
    }

    /**
     * A null gate makes isCancelled return false from then on.
     */
    public void setListener(Gate condition) {
        reportCount();
        this.condition = condition;
    }
}
