/*
 * Starts the chained guide setup by creating a Builder for the activity.
 */
package com.telvelia.agent.guide;

import android.app.Activity;

import com.telvelia.agent.guide.core.Builder;

/** 新手引导：NewbieGuide.with(activity).setLabel(..).addGuidePage(..).show() */
public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
