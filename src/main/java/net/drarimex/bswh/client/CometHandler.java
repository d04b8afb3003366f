package net.drarimex.bswh.client;

import j.a.a.c.b_2;

/**
 * Receives connection changes and messages from a push channel.
 */
public interface CometHandler {
    void onConnect();

    void onDisconnect();

    void onMessage(b_2 pushChannel, j.a.a.b_2 pushMessage);

}
