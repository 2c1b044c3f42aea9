/*
 * Keeps Throttle entries by key and polls them on one background thread. add creates an entry
 * timed from now with a 1 ms first delay, replacing any entry under the same key. start sets the
 * running flag and launches an AsyncTask whose onComplete calls back here, looping while isRunning
 * returns true. Each pass takes the key list, checks every entry against one timestamp, fires due
 * entries and removes those at their limit, then sleeps 1 ms. Map access holds lockEntries, but
 * Throttle checks and listener calls run outside it on the loop thread.
 */
package org.braretro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ThrottleManager implements CompletionListener
{
    private Map<String, Throttle> entries;
    private AsyncTask runner;
    private boolean isOn;

    private ReentrantLock theLock;
    private ReentrantLock lockEntries;

    //supplier外部回调线程, consumer内部线程
    public ThrottleManager()
    {
        this.entries = new HashMap<>();
        // Passing this as the listener makes the runner's thread call onComplete, which enters
        // runLoop.
        this.runner = new AsyncTask(this, null);
        this.theLock = new ReentrantLock();
        this.lockEntries = new ReentrantLock();
        this.isOn = false;
    }

    @Override
    public void onComplete(Object data)
    {
        this.runLoop();
    }

    private void runLoop()
    {
        while (isRunning())
        {
            // A single timestamp per pass means every entry is judged against the same time.
            long curr = TimeUtils.now();
            this.lockEntries.lock();
            // The key list is taken under the lock and the map is then read again per key, so a
            // key removed in between yields null and is skipped.
            List<String> listKeys = MapUtils.keyList(this.entries);
            this.lockEntries.unlock();
            if(listKeys != null){
                for (String key: listKeys)
                {
                    this.lockEntries.lock();
                    Throttle entity = entries.get(key);
                    this.lockEntries.unlock();
                    if(entity == null)
                        continue;
                    int result = entity.check(curr);
                    if(result == 1){
                        entity.fire(curr);
                    }else if(result == 2){
                        this.lockEntries.lock();
                        // The two-argument remove drops the key only if it still maps to this
                        // entity, so an entry that add put in meanwhile under the same key
                        // survives.
                        entries.remove(key, entity);
                        this.lockEntries.unlock();
                    }
                }
            }
            // The 1 ms pause between passes keeps the loop from spinning without a break.
            Debug.sleep(1);
        }
    }

    public boolean isRunning(){
        this.lockEntries.lock();
        boolean value = this.isOn;
        this.lockEntries.unlock();
        return value;
    }

    public void add(ExpiryListener listener, String key, Object data, long interval)
    {
        Throttle en = new Throttle(listener, key, data, interval);
        en.reset();
        // A 1 ms delay makes the first event due about 1 ms after add, not a full interval later.
        en.setDelay(1);
        this.lockEntries.lock();
        entries.put(key, en);
        this.lockEntries.unlock();
    }

    public void start()
    {
        // A second start while running returns here; AsyncTask.start also refuses to create a
        // second thread.
        if(isRunning())
            return;

        this.theLock.lock();
        this.isOn = true;
        this.theLock.unlock();

        this.runner.start();
    }
}
