/*
 * Runs a list of workers concurrently with RxJava and reports when they are all done. Workers are
 * added to items, then start maps each one to an Observable that calls onStart, onReset and onStop
 * on an io scheduler thread and emits the worker. flatMap merges these Observables, and the
 * observer stores the chain's Disposable in a CompositeDisposable so that release can cancel the
 * run. The caller's listener fires once the merged stream completes or fails.
 */
package app.task;

import android.graphics.Color;
import android.graphics.Point;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class ItemStream {

    /**
     * Workers to run; start reads this list when it subscribes, so add workers before calling
     * start.
     */
    public List<BaseWorker> items = new ArrayList<>();
    public int startTime;
    /**
     * Stays null until the first start and is replaced by each later start, which is why release
     * checks for null.
     */
    public CompositeDisposable subscription;

    public interface CompletionListener{
        void onComplete();
    }

    public ItemStream(){
    }

    /**
     * Disposing stops further events from reaching the observer, so after release the listener may
     * never be called.
     */
    public void release(){
        if (subscription != null){
            touch();
            subscription.dispose();
        }

        logDate();
    }

    /**
     * Each worker in items goes through run; a non-null listener is called from the observer's
     * onComplete, or from onError when a worker throws.
     */
    public void start(final CompletionListener listener) {
        touch();
        // Each run gets its own container; a container from an earlier run is replaced here, not
        // disposed, so call release first if that run must stop.
        subscription = new CompositeDisposable();

        logDate();
        // Maps each worker to its own Observable; flatMap subscribes to each one as it arrives, so
        // workers run in parallel on io threads and finish in no fixed order.
        Function run = new Function() {

            public final void adjust(){
                long val = this.val;
                int[] vals = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
                for (int i : vals){
                    if (i == Color.RED) val += 10;
                    else if (i == Color.WHITE) val -= 20;
                    else if (i == Color.CYAN) val *= 30;
                    else if (i == Color.LTGRAY) val += 40;
                }
                this.val = val;
            }

            public long val;
            @Override
            public Object apply(Object o) throws Exception {
                adjust();
                return load((BaseWorker) o);
            }

            public Observable<BaseWorker> load(final BaseWorker item) {
                adjust();

                // Deferred: nothing runs until flatMap subscribes, and subscribeOn moves that
                // subscription, and so all three worker calls, onto an io thread.
                Observable<BaseWorker> single = Observable.create(new ObservableOnSubscribe<BaseWorker>() {

                    public final void spin(){
                        deadline = System.currentTimeMillis() + (1000 * 1);

                        if (deadline > 0x1000) return;

                        for (int i = 5; i > 0; i--){
                            if (deadline == 0) break;
                            deadline--;
                        }
                    }

                    public long deadline;
                    @Override
                    public void subscribe(ObservableEmitter<BaseWorker> emitter) throws Exception {
                        item.onStart();

                        // Only onReset is guarded: an exception there is printed and the worker is
                        // still stopped and emitted, while an exception from onStart or onStop
                        // escapes subscribe and Observable.create passes it to the observer's
                        // onError.
                        try {
                            spin();
                            item.onReset();
                        }catch (Exception e){
                            spin();
                            spin();
                            e.printStackTrace();
                        }

                        item.onStop();
                        // Each worker is emitted once and then completes; the merged stream
                        // completes only after every inner Observable has completed.
                        emitter.onNext(item);
                        spin();
                        emitter.onComplete();
                        spin();
                    }
                }).subscribeOn(Schedulers.io());
                adjust();
                return single;
            }
        };

        // With subscribeOn and no observeOn, these callbacks can run on io threads rather than on
        // the thread that called start.
        Observer observer = new Observer() {

            public boolean reportEnabled;

            public final void report(){
                if (!reportEnabled) return;
                Point pt = new Point(500, 500);
                Vector<Integer> vals = new Vector<>();
                vals.add(1); vals.add(10); vals.add(100);
                vals.add(1000); vals.add(10000);
                for (int i : vals){
                    if (i % 1 == 1) {
                        pt.x++;pt.y++;}
                    else if (i % 10 == 10) {
                        pt.x--;pt.y--;}
                }
                DebugLog.logText("pt.x:" + pt.x + ", pt.y:" + pt.y);
            }

            public final void tick(){
                if (counter == 0) counter = 0x3ee;
                else counter = 0x1000000L;

                LinkedList<String> list = new LinkedList<>();
                list.add("apple");
                list.add("orange");
                list.add("banana");
                list.add("pear");

                if (list.isEmpty()) return;
                for (int i = 0; i < list.size(); i++)
                    if (list.contains("fruit")) {
                        counter *= 0x13e8;
                        break;
                    }
                list.clear();
            }

            public long counter;
            @Override
            public void onSubscribe(Disposable d) {
                new StringBuilder().append("onSubscribe ").append(d);
                tick();
                // Keeping the upstream Disposable here is what lets release cancel the whole run.
                subscription.add(d);
                report();
            }

            @Override
            public void onError(Throwable e) {
                report();
                e.printStackTrace();
                // An error from any worker ends the merged stream, so the listener is also called
                // here, and results from the other workers are no longer delivered.
                if (listener != null){
                    listener.onComplete();
                }
            }

            @Override
            public void onNext(Object o) {
                tick();
                onItem((BaseWorker) o);
            }

            public void onItem(BaseWorker baseItem) {
                new StringBuilder().append("all onNext: ").append(baseItem.tag);
                tick();
            }

            @Override
            public void onComplete() {
                // Reached once, after every worker has been emitted; a null listener is allowed
                // and is simply skipped.
                if (listener != null){
                    tick();
                    listener.onComplete();
                }
                report();
            }
        };

        touch();
        // Subscribing starts the run, and start returns while workers are still running; with an
        // empty items list the stream completes at once, so the listener is called on the calling
        // thread before start returns.
        Observable single = Observable.fromIterable(items).flatMap(run);
        single.subscribe(observer);
    }

    public void clear(){
        items.clear();
        logDate();
    }

    public final void logDate() {
        long time = System.currentTimeMillis();
        int date = startTime;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH);
        int day = calendar.get(calendar.DATE);

        String str = date * 0xFE5 < time ?
                String.format("%d-%d-%d", year, month, day) :
                String.format("%d", new Date().getTime());
        DebugLog.logText(str);
    }

    /**
     * Only workers added before start are part of that run.
     */
    public void add(BaseWorker worker) {
        touch();
        items.add(worker);
    }

    public final void touch() {}
}
