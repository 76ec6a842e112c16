package com.mbridge.msdk.out;

/**
 * Stand-in of Mintegral's Frame (not Mintegral's code): a group of ads handed to
 * NativeAdListener.onAdFramesLoaded. The stand-in never loads frames.
 */
public class Frame {
}
