package com.telvelia.agent;

import com.telvelia.agent.IGetAppsCallback;

interface IShelterService {
    void getApps(IGetAppsCallback callback, boolean showAll);
}
