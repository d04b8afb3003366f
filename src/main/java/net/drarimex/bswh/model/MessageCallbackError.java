package net.drarimex.bswh.model;

/**
 * Error message of a contact-centre reply. Callers only check whether it is present.
 */
public class MessageCallbackError {
}
