/*
 * Tool extension through which user info, evil levels, rate, enabled state and connection are
 * driven.
 */
package main;

import component.Tool;

public interface UIAPI extends Tool {
    void updateUserInfo(Nickname n);
    void updateUserEvil(String name, int newEvil);
    void updateRate();
    void setEnabled(boolean b);
    void connect();
    void disconnect();
}
