/*
 * Robolectric tests of ForceStopCommand, run in-process with a shadow service manager that keeps
 * registered binders. Broadcasts are read back from the application's shadow, and each one must be
 * restricted to one package. Calls to kill the process are recorded by ShadowProcess rather than
 * ending the JVM. The shadow's static binder map outlives each test, so clearServices empties it
 * after every test.
 */
package com.weltania.forcestop_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IActivityManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.weltania.forcestop_task.server.IForceStopServer;
import com.weltania.forcestop_task.stubs.ShadowHostServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForceStopCommandTest {
    /**
     * Its shadow records every broadcast, which assertBroadcast searches.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the worker thread so the test thread can quit it at the end.
     */
    private Looper looper;

    @After
    public void clearServices() {
        // Without this, a binder registered in one test would still be found in the next;
        // usageAndErrors asserts that no service exists.
        ShadowHostServiceManager.clear();
    }

    @Test
    public void startedCommandServesUntilTerminated() throws Exception {
        // Takes the arguments after the class name, so main gets exactly what a launched process
        // would; with no args these are StringPool.get(39) and the pid.
        List<String> command = ForceStopCommand.startWithArgs(app, new String[0]);
        String[] args = command.subList(command.indexOf(ForceStopCommand.class.getName()) + 1,
                command.size()).toArray(new String[0]);
        // main runs on its own prepared Looper thread, and the test joins it only after quitting
        // that looper.
        Thread thread = new Thread(() -> {
            Looper.prepare();
            looper = Looper.myLooper();
            ForceStopCommand.main(args);
        });
        thread.start();
        IBinder binder = null;
        // Polls for the server binder every 50 ms, up to 200 times (about 10 s). If it never
        // appears, binder stays null.
        for (int i = 0; i < 200 && binder == null; i++) {
            Thread.sleep(50);
            binder = ServiceManager.getService(StringPool.get(42));
        }
        IForceStopServer server = IForceStopServer.Stub.asInterface(binder);
        assertEquals(3, server.getVersion());
        // Starting the server must announce itself with a start broadcast.
        assertBroadcast(StringPool.get(61));

        // Toggling false removes the package again. StringPool.get(50) counts as whitelisted
        // without ever being added.
        server.addPackageToWhiteList("a.b", true);
        assertTrue(server.packegeInWhiteList("a.b"));
        server.addPackageToWhiteList("a.b", false);
        assertFalse(server.packegeInWhiteList("a.b"));
        assertTrue(server.packegeInWhiteList(StringPool.get(50)));

        // terminate must send the stop broadcast and kill its own pid. ShadowProcess only records
        // the kill, so the test keeps running.
        server.terminate();
        assertBroadcast(StringPool.get(62));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Lets main's loop return so that join completes.
        looper.quit();
        thread.join();
    }

    @Test
    public void usageAndErrors() {
        // Captures stdout and stderr; the finally block restores them even if main throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(errors, true));
        try {
            // No arguments prints usage to stdout. An unknown option prints usage plus
            // StringPool.get(48) and the option to stderr. Neither case registers a service.
            ForceStopCommand.main(new String[0]);
            ForceStopCommand.main(new String[] {"-x"});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals(StringPool.get(49), printed.toString().trim());
        assertTrue(errors.toString().startsWith(StringPool.get(49)));
        assertTrue(errors.toString().contains(StringPool.get(48) + "-x"));
        assertNull(ServiceManager.getService(StringPool.get(42)));
    }

    @Test
    public void parseProcessLine() {
        ForceStopCommand command = new ForceStopCommand();
        // Builds ten columns joined by StringPool.get(56), starting with StringPool.get(55). The
        // last column wraps "a.b" between the get(57) and get(58) markers, and the parser must
        // return that text. Changing the first column, dropping the last one or removing the
        // markers must each give null.
        String column = "x" + StringPool.get(57) + "a.b" + StringPool.get(58) + "y";
        String[] columns = {StringPool.get(55), "1", "2", "3", "4", "5", "6", "7", "8", column};
        String line = String.join(StringPool.get(56), columns);
        assertEquals("a.b", command.parseProcessLine(line));
        assertNull(command.parseProcessLine(line.replace(StringPool.get(55), "0")));
        assertNull(command.parseProcessLine(line.substring(0, line.lastIndexOf(column))));
        assertNull(command.parseProcessLine(line.replace(column, "a.b")));
    }

    @Test
    public void forceStopForUserThenRequestBroadcast() {
        List<Object> calls = new ArrayList<>();
        // The proxy is attached as the local interface, so asInterface returns it directly. A call
        // with no arguments, such as asBinder, gets the binder back. A first argument of "bad"
        // throws RemoteException, and any other call has its arguments recorded.
        Binder binder = new Binder();
        binder.attachInterface((IActivityManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IActivityManager.class},
                (proxy, method, methodArgs) -> {
                    if (methodArgs == null) {
                        return binder;
                    }
                    if (methodArgs[0].equals("bad")) {
                        throw new RemoteException();
                    }
                    calls.addAll(Arrays.asList(methodArgs));
                    return null;
                }), IActivityManager.class.getName());
        // Stored by the shadow service manager, so getService finds it on the next line.
        ServiceManager.addService(StringPool.get(44), binder, false, 0);
        Logger.setTag(StringPool.get(41));
        Logger.setEnabled(true);
        ForceStopCommand command = new ForceStopCommand();
        command.activityManager =
                IActivityManager.Stub.asInterface(ServiceManager.getService(StringPool.get(44)));
        // The user id must be passed through, giving recorded arguments ("a.b", 10).
        command.userId = 10;

        // Success returns true, records the call and logs the package under the enabled tag.
        assertTrue(command.forceStop("a.b"));
        assertEquals(Arrays.asList("a.b", 10), calls);
        assertTrue(ShadowLog.getLogsForTag(StringPool.get(41)).get(0).msg.contains("a.b"));
        // A RemoteException from the manager yields false.
        assertFalse(command.forceStop("bad"));

        // Sets the static context that requestForceStop sends with. Its broadcast must carry the
        // package in extra StringPool.get(65).
        SystemBridge.init();
        ForceStopCommand.requestForceStop("a.b");
        assertEquals("a.b", assertBroadcast(StringPool.get(64)).getStringExtra(StringPool.get(65)));
    }

    @Test
    public void startWithArgsBuildsAppProcessCommand() {
        // A null library path adds no -Djava.library.path entry. The nice name is
        // StringPool.get(40) plus the class's simple name. After the given arguments come
        // StringPool.get(39) and this process's pid.
        assertEquals(Arrays.asList("app_process", "-Djava.class.path=" + app.getPackageCodePath(),
                "/system/bin", "--nice-name=" + StringPool.get(40) + "ForceStopCommand",
                ForceStopCommand.class.getName(), "-w", "a.b", StringPool.get(39),
                String.valueOf(Process.myPid())),
                ForceStopCommand.startWithArgs(app, new String[] {"-w", "a.b"}));
    }

    /**
     * Returns the first recorded broadcast with this action after checking its target package. If
     * none is found, it fails with the action as the message.
     */
    private Intent assertBroadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                assertEquals(StringPool.get(63), intent.getPackage());
                return intent;
            }
        }
        throw new AssertionError(action);
    }
}
