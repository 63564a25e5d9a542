package com.caldadex.soo8;

/**
 * A trace video (element type of MyActivityManager.LIST_VIDEO).
 */
public class TraceVideoInformation {
}
