package com.caldadex.soo8.bean;

/**
 * The shared user (type of ShareToSoo8Bean.mShareUserBean).
 */
public class ShareUserBean {
}
