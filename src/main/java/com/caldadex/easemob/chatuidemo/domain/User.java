package com.caldadex.easemob.chatuidemo.domain;

/**
 * A chat contact, the value type of the contact list DemoHXSDKHelper holds. The app keeps its
 * friends' details in bean.MyFriendBean; nothing reads members from this type.
 */
public class User {
}
