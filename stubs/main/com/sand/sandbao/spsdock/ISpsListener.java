/*
 * Stand-in for the wallet app's dock library, which can't be had here (see README, "Stand-ins").
 */
package com.sand.sandbao.spsdock;

/**
 * Receives the wallet's reply to SpsDock.callSps: a message and a result code ("0000" is paid).
 */
public interface ISpsListener {
    void spsReturn(String message, String resultCode);
}
