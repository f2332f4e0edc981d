package com.bi.minivideo.main.camera.localvideo.presenter

/** The clip state of a video in the multi-clip picker, which MultiClipVideoInfo keeps. */
class ClipVideoState
