/*
 * Runs as a command-line entry point that force-stops every running app that is not whitelisted,
 * then serves a binder interface for editing the whitelist and shutting down. main sets up logging
 * and passes the arguments to BaseCommand, which calls onRun. onRun gets the activity manager,
 * parses options into whiteList and userId, rejects a negative user id and calls startServer.
 * startServer starts one ProcessWatcher thread that scans processes once, broadcasts the running
 * state and registers the service. whiteList is synchronized because binder calls and the watcher
 * thread can touch it at the same time.
 */
package com.weltania.forcestop_task;

import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.os.ShellCallback;

import com.android.internal.os.BaseCommand;
import com.weltania.forcestop_task.server.IForceStopServer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ForceStopCommand extends BaseCommand {
    public static final String SERVICE_NAME = StringPool.get(66);
    public static final String SERVICE_ACTION = StringPool.get(67);
    public static final String PACKAGE_EXTRA = StringPool.get(68);
    public static final String UID_EXTRA = StringPool.get(69);
    public static final String RESULT_ACTION = StringPool.get(70);

    /**
     * Stays null until onRun looks it up, so forceStop must not be reached before onRun.
     */
    public IActivityManager activityManager;
    public List<String> whiteList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Target user passed to forceStopPackage. It stays 0 unless the user-id option is given, and a
     * negative value stops startup in verifyUserId.
     */
    public int userId;

    /**
     * Runs a single scan on its own thread, so the scan does not hold up broadcasting and service
     * registration in startServer.
     */
    private class ProcessWatcher implements Runnable {

        @Override
        public void run() {
            forceStopRunningApps();
        }
    }

    public static void setRunning(boolean running) {
        broadcastRunning(running);
    }

    public static void main(String[] args) {
        Logger.setTag(StringPool.get(41));
        Logger.setEnabled(true);
        new ForceStopCommand().run(args);
    }

    @Override
    public void onShowUsage(PrintStream out) {
        out.println(StringPool.get(49));
    }

    @Override
    public void onRun() throws Exception {
        // SystemBridge is initialized here, before startServer sends its first broadcast through
        // it.
        ProcessHelper.setProcessName(StringPool.get(43), 0);
        SystemBridge.init();

        activityManager = IActivityManager.Stub.asInterface(ServiceManager.getService(StringPool.get(44)));
        // Options must be parsed before verifyUserId, because they are the only thing that can
        // change userId.
        parseOptions();
        verifyUserId();

        startServer();
    }

    /**
     * Consumes options in order. Each whitelist option is split on a separator and every piece is
     * appended, so repeats add more entries and duplicates are kept. The user-id option keeps its
     * last value, and any other option throws IllegalArgumentException naming it.
     */
    public final void parseOptions() {
        String opt;
        while ((opt = nextOption()) != null) {
            if (opt.equals(StringPool.get(45))) {
                whiteList.addAll(Arrays.asList(
                        nextArgRequired().split(StringPool.get(47))));
            } else if (opt.equals(StringPool.get(46))) {
                // A non-numeric value throws NumberFormatException and aborts startup.
                userId = Integer.valueOf(nextArgRequired());
            } else {
                throw new IllegalArgumentException(StringPool.get(48) + opt);
            }
        }
    }

    public final void verifyUserId() throws IllegalAccessException {
        if (userId < 0) {
            throw new IllegalAccessException();
        }
    }

    /**
     * add appends even when the name is already present, and remove drops one occurrence. A
     * package added twice therefore needs two removals before it stops being whitelisted.
     */
    public final void updateWhiteList(String packageName, boolean white) {
        if (white) {
            whiteList.add(packageName);
        } else {
            whiteList.remove(packageName);
        }
    }

    public final boolean isWhiteListed(String packageName) {
        // One fixed package name always counts as whitelisted, whatever the list holds.
        return packageName.equals(StringPool.get(50)) ||
                whiteList.contains(packageName);
    }

    public final void startServer() {
        IForceStopServer.Stub server = new IForceStopServer.Stub() {
            @Override
            public void terminate() {
                // The stop broadcast goes out before exit, so receivers hear of the shutdown.
                setRunning(false);
                ProcessHelper.exit();
            }

            @Override
            public void addPackageToWhiteList(String packageName, boolean white) {
                updateWhiteList(packageName, white);
            }

            @Override
            public boolean packegeInWhiteList(String packageName) {
                return isWhiteListed(packageName);
            }

            @Override
            public int getVersion() {
                return 3;
            }

            @Override
            public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err,
                    String[] args, ShellCallback callback, ResultReceiver resultReceiver) {
            }
        };

        // start watcher before register service
        new Thread(new ProcessWatcher()).start();

        broadcastRunning(true);
        ProcessHelper.addService(StringPool.get(42), server, 0);
        ProcessHelper.loop();
    }

    /**
     * Starts an external process, writes three strings to its input, and handles its output line
     * by line until the stream ends. Any IOException is printed and ends the scan, and the finally
     * block closes both streams and destroys the process.
     */
    public final void forceStopRunningApps() {
        BufferedReader reader = null;
        DataOutputStream dataOutputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(StringPool.get(51));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            dataOutputStream = new DataOutputStream(process.getOutputStream());

            dataOutputStream.write(StringPool.get(52).getBytes());
            dataOutputStream.writeBytes(StringPool.get(53));
            dataOutputStream.flush();
            dataOutputStream.writeBytes(StringPool.get(54));
            dataOutputStream.flush();

            String line;
            while ((line = reader.readLine()) != null) {
                String packName = parseProcessLine(line);
                if (packName != null) {
                    if (!isWhiteListed(packName)) {
                        // The broadcast is sent only when forceStop reports success, so it names
                        // only packages that were actually stopped.
                        if (forceStop(packName)) {
                            requestForceStop(packName);
                        }
                    }
                }
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns null for any line that lacks the marker or is too short. For example, a line
     * containing the marker that splits into 12 columns yields column index 9. If that splits into
     * two parts, the second part is split again and its first piece is returned.
     */
    public final String parseProcessLine(String line) {
        if (!line.contains(StringPool.get(55))) {
            return null;
        }
        String[] columns = line.split(StringPool.get(56));
        if (columns.length < 10) {
            return null;
        }
        String[] nameParts = columns[9].split(StringPool.get(57));
        if (nameParts.length < 2) {
            return null;
        }
        String[] packageParts = nameParts[1].split(StringPool.get(58));
        if (packageParts.length < 1) {
            return null;
        }
        return packageParts[0];
    }

    /**
     * Any exception is printed and turned into false, so the caller moves on to the next line
     * instead of aborting the scan.
     */
    public final boolean forceStop(String packageName) {
        try {
            activityManager.forceStopPackage(packageName, userId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Logger.log(StringPool.get(59) + packageName + StringPool.get(60));
        return true;
    }

    public static void requestForceStop(String packageName) {
        Intent intent = new Intent(StringPool.get(64));
        intent.putExtra(StringPool.get(65), packageName);
        sendBroadcast(intent);
    }

    public static void broadcastRunning(boolean running) {
        Intent intent;
        if (running) {
            intent = new Intent(StringPool.get(61));
        } else {
            intent = new Intent(StringPool.get(62));
        }
        sendBroadcast(intent);
    }

    /**
     * Every broadcast is limited to one package before it is handed to SystemBridge.
     */
    public static void sendBroadcast(Intent intent) {
        intent.setPackage(StringPool.get(63));
        SystemBridge.sendBroadcast(intent);
    }

    /**
     * Copies the caller's array into a new list, so the array itself is left unchanged. It appends
     * a flag and this process's pid, then returns the command list that ProcessHelper.buildCommand
     * builds for this class.
     */
    public static List<String> startWithArgs(Context context, String[] args) {
        List<String> params = new ArrayList<>(Arrays.asList(args));
        params.add(StringPool.get(39));
        params.add(String.valueOf(android.os.Process.myPid()));

        return ProcessHelper.buildCommand(context, ForceStopCommand.class, null, null,
                params.toArray(new String[0]), StringPool.get(40) + ForceStopCommand.class.getSimpleName());
    }
}
