/*
 * Reads whether the current configuration is in night mode.
 */
package com.telvelia.agent.util;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** 系统是否处于深色模式 */
    public boolean isDarkTheme(Context context) {
        // The mask keeps only the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
