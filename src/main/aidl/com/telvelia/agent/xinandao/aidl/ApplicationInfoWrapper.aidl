package com.telvelia.agent.xinandao.aidl;

parcelable ApplicationInfoWrapper;
