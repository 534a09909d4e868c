/*
 * ThreadLauncher calls runInBackground on a new thread, then runInUI on the UI thread.
 */
package king.james.bible.android.utils.listener;

public interface ThreadListener {

    void runInBackground();

    void runInUI();
}
