package com.weltania.forcestop_task.server;

interface IForceStopServer {
    void terminate();

    void addPackageToWhiteList(String packageName, boolean white);

    boolean packegeInWhiteList(String packageName);

    int getVersion();
}
