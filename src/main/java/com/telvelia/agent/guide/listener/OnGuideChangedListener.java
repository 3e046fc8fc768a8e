/*
 * Notified with the guide's Controller when the guide layer is shown and when it is removed.
 */
package com.telvelia.agent.guide.listener;

import com.telvelia.agent.guide.core.Controller;

public interface OnGuideChangedListener {
    /**
     * 引导层显示回调
     */
    void onShowed(Controller controller);

    /**
     * 引导层消失回调
     */
    void onRemoved(Controller controller);
}
