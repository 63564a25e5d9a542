package com.caldadex.soo8.bean;

/**
 * The shared care (type of ShareToSoo8Bean.mShareCareBean).
 */
public class ShareCareBean {
}
