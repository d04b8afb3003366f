package pushchannel;

/**
 * Stand-in for the push-channel library's channel type that CometHandler names; nothing calls its members.
 */
public class PushChannel {
}
