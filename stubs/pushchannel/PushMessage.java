package pushchannel;

/**
 * Stand-in for the push-channel library's message type that CometHandler names; nothing calls its members.
 */
public class PushMessage {
}
