/*
 * Gathers the process-level calls a separately launched helper process needs, from naming itself
 * and registering a binder service to blocking in its looper and killing itself. It also builds
 * the command list that launches such a helper through app_process.
 */
package com.weltania.forcestop_task;

import android.content.Context;
import android.ddm.DdmHandleAppName;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessHelper {

    public static void setProcessName(String name, int userId) {
        // setArgV0 renames the process as shown by ps. DdmHandleAppName passes the name and user
        // id on for debuggers.
        Process.setArgV0(name);
        DdmHandleAppName.setAppName(name, userId);
    }

    public static void addService(String name, IBinder service, int dumpPriority) {
        ServiceManager.addService(name, service, false, dumpPriority);
    }

    public static void loop() {
        // Blocks the calling thread until its looper quits, so that thread must already have a
        // prepared Looper.
        Looper.loop();
    }

    public static void exit() {
        Process.killProcess(Process.myPid());
    }

    public static List<String> buildCommand(Context context, Class<?> main, String classPath,
            String libraryPath, String[] args, String niceName) {
        List<String> command = new ArrayList<>();
        command.add("app_process");
        command.add("-Djava.class.path="
                + (classPath != null ? classPath : context.getPackageCodePath()));
        if (libraryPath != null) {
            command.add("-Djava.library.path=" + libraryPath);
        }
        // app_process expects its parent directory after the -D options and before the class name.
        command.add("/system/bin");
        command.add("--nice-name=" + niceName);
        command.add(main.getName());
        // The caller's args come after the main class, as the tests expect; a null array throws
        // from Arrays.asList.
        command.addAll(Arrays.asList(args));
        return command;
    }
}
