package com.weltania.forcestop_task.stubs;

import android.os.Looper;

import com.weltania.forcestop_task.ForceStopCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for Android's app_process, run under Robolectric: starts
 * {@link ForceStopCommand#main} with the arguments given as -Dargs="..." on a thread
 * of its own with a prepared Looper, sends android.util.Log to stdout and waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProcess {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        // Reads arguments from the args property, split on whitespace, not from the command line
        // as app_process does.
        String given = System.getProperty("args", "").trim();
        String[] args = given.isEmpty() ? new String[0] : given.split("\\s+");
        Thread thread = new Thread(() -> {
            Looper.prepare();
            ForceStopCommand.main(args);
        });
        thread.start();
        thread.join();
    }
}
