package com.caldadex.soo8.wheel;

/**
 * The wheel picker that the wheel listener interfaces name as their parameter type. Nothing in the app creates
 * one, so only the type is here.
 */
public class WheelView {
}
