/*
 * Runs one piece of work on a daemon thread and notifies optional callbacks around it. start()
 * creates the thread at most once under the lock, and that thread enters run(). run() marks the
 * task started and calls the start callback. It then passes callbackArg to the listener's
 * onComplete, or to this object's own onComplete when no listener was given. Last, it calls the
 * end callback and marks the task finished. The started and finished flags are shared between the
 * caller and the worker thread, and each read or write of them holds the same lock.
 */
package org.braretro;

import java.util.concurrent.locks.ReentrantLock;

public class AsyncTask implements Runnable, CompletionListener
{
    protected String taskId;

    protected Object callbackArg;
    protected CompletionListener listener;

    protected ResultCallback onStartListener;
    protected Object startArg;

    protected ResultCallback onEndListener;
    protected Object endArg;

    private ReentrantLock lock;
    private boolean started;
    private boolean finished;
    private Thread thread;

    public AsyncTask()
    {
        this(null, null);
    }

    public AsyncTask(CompletionListener listener, Object callbackArg)
    {
        this.taskId = IdUtils.generateId();

        this.callbackArg = callbackArg;
        this.listener = listener;

        this.lock = new ReentrantLock();
        this.finished = false;
        this.started = false;
    }

    @Override
    public final void run()
    {
        this.notifyStart();
        // With no listener the task calls itself, so a subclass that overrides onComplete works
        // without a separate listener object.
        CompletionListener par = this.listener;
        if(par == null)
            par = this;
        par.onComplete(this.callbackArg);
        this.notifyEnd();
    }

    @Override
    public void onComplete(Object result)
    {
        Debug.log("please overwrite onRunnerCallback for EtRunner");
    }

    //多次调度，但只有一次生效
    public void start()
    {
        // Returns early once run() has begun; the thread check below covers the gap before run()
        // sets started.
        if(isStarted())
            return;

        this.lock.lock();
        // Only the first caller finds thread null and creates it; later callers see it set and
        // return, so run() executes at most once per instance.
        boolean once = thread == null;
        if(once)
            thread = new Thread(this);
        this.lock.unlock();
        if(!once)
            return;
        // A daemon thread does not keep the JVM alive, even if the work is still looping.
        thread.setDaemon(true);
        thread.start();
    }

    protected void notifyStart()
    {
        this.lock.lock();
        this.started = true;
        this.lock.unlock();
        if(this.onStartListener != null)
            this.onStartListener.onResult(this.startArg);
    }

    protected void notifyEnd()
    {
        if(this.onEndListener != null)
            this.onEndListener.onResult(this.endArg);
        // finished becomes true only after the end callback has returned.
        this.lock.lock();
        this.finished = true;
        this.lock.unlock();
    }

    public boolean isStarted(){
        this.lock.lock();
        boolean value = this.started;
        this.lock.unlock();
        return value;
    }
}
