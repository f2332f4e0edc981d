package com.ai.fly.biz.material

/** A result page that checks, before a share, that the target app is installed. */
interface ShareTargetChecker
