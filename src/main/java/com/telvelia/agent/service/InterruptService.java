package com.telvelia.agent.service;

import android.service.notification.NotificationListenerService;

/** 通知监听服务（远程中断服务）：用户在系统设置中允许后由系统绑定，聊天界面定期让系统重新绑定 */
public class InterruptService extends NotificationListenerService {
}
