package net.drarimex.bswh.model;

/**
 * Payload of a talk-to-an-agent reply. Nothing reads its members.
 */
public class ContactIdTalkNice {
}
