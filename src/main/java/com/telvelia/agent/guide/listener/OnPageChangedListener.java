/*
 * Receives the new page position when the guide's page changes.
 */
package com.telvelia.agent.guide.listener;

public interface OnPageChangedListener {
    void onPageChanged(int position);
}
