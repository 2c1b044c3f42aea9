/*
 * Single-argument callback; AsyncTask.run calls onComplete on its worker thread to perform the
 * task's work.
 */
package org.braretro;

public interface CompletionListener
{
    void onComplete(Object arg);
}
