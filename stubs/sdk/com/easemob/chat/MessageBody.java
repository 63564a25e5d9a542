/*
 * Stand-in for the Easemob SDK's MessageBody: the content of an EMMessage. Serializable so that
 * an EMMessage can be written to a Parcel with its body.
 */
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
