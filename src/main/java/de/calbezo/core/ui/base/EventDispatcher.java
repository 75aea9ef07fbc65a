/*
 * Contract for sending an AppEvent, either alone or together with an Intent that carries extra
 * data.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;

public interface EventDispatcher {
    void dispatchEvent(AppEvent event);
    void dispatchEventWithIntent(AppEvent event, Intent data);
}
