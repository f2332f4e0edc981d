package com.ai.wallpaper

/** EventBus event: the video wallpaper is to be set (played) again. */
class EBSetWallpaperAgain
