package com.ai.fly.biz.base

import com.ai.fly.common.permission.PermissionBaseActivity

/** The base of the app's business screens: [com.ai.fly.base.BaseActivity] with permission requests. */
abstract class BizBaseActivity : PermissionBaseActivity()
