package com.telvelia.agent;

import com.telvelia.agent.xinandao.aidl.ApplicationInfoWrapper;

interface IGetAppsCallback {
    void callback(in List<ApplicationInfoWrapper> apps);
}
