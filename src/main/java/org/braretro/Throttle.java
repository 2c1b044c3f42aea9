/*
 * Per-key timing state that decides when a periodic event is due. check(curr) returns 0 when not
 * due, 1 when due and recorded, and 2 when due but the limit is reached. fire passes key, data and
 * time to the listener. reset sets startTime; without it startTime is 0 and the first check is due
 * at once.
 */
package org.braretro;

public class Throttle
{
    ExpiryListener listener;
    String key;
    Object data;

    long interval;

    long startTime;
    long lastTime;

    long limit;//接收事件上限，初始化之后，不要动
    long count;//已经接受事件的数量

    long delay;//第一次延迟毫秒

    public Throttle(ExpiryListener listener, String key, Object data, long interval)
    {
        // A null key becomes an empty string, so fire never passes null as the key.
        if(key == null)
            key = "";

        this.listener = listener;
        this.key = key;
        this.data = data;
        this.interval = interval;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public int check(long curr)
    {
        int result = 0;
        //到达上限时, 到期后返回2
        int state = 1;
        // state is the value a due check returns. It is 1 below the limit and 2 once count reaches
        // a positive limit; a limit of zero or less means no cap.
        if(limit > 0) {
            if(count >= limit) {
                state = 2;
            }
        }
        boolean ready = false;
        // The first event waits only delay after startTime. Later events, or every event when
        // delay is 0, wait interval after lastTime, or after startTime if none has fired. Example
        // with startTime 1000, delay 1, interval 500: check(1001) gives 1, check(1400) gives 0,
        // and check(1501) gives 1.
        if(delay > 0 && count == 0){
            if(curr - startTime >= delay)
                ready = true;
        }else{
            if(lastTime!=0){
                if(curr - lastTime >= interval)
                    ready = true;
            }else{
                if(curr - startTime >= interval)
                    ready = true;
            }
        }
        if (ready) {
            result = state;
        }

        // Only a result of 1 advances lastTime and count; a 2 leaves both unchanged.
        if(result == 1){
            lastTime = curr;
            count++;//已经接受事件的数量
        }
        return result;
    }

    public void reset()
    {
        // Restarts the schedule from the wall clock; lastTime 0 marks that no event has happened
        // yet.
        startTime = System.currentTimeMillis();
        count = 0;
        lastTime = 0;
    }

    public void fire(long curr)
    {
        if(listener == null)
            return;
        listener.onExpired(key, data, curr);
    }
}
