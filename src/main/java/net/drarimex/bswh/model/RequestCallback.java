package net.drarimex.bswh.model;

/**
 * Reply of scheduleCallback. Nothing reads its members.
 */
public class RequestCallback {
}
