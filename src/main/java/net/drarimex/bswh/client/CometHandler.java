/*
 * Callback contract for a push channel's connection changes and incoming messages.
 */
package net.drarimex.bswh.client;

import pushchannel.PushChannel;
import pushchannel.PushMessage;

public interface CometHandler {
    void onConnect();

    void onDisconnect();

    void onMessage(PushChannel pushChannel, PushMessage pushMessage);

}
