/*
 * Stand-in for the Easemob SDK's EMGroup. The tree uses it only as the type of an unused
 * field (groups are kept by the app server), so it has no members.
 */
package com.easemob.chat;

public class EMGroup {
}
