package com.ai.fly.biz.base

import com.ai.fly.common.permission.PermissionBaseFragment

/** The base of the app's business pages: [com.ai.fly.base.BaseFragment] with permission requests. */
abstract class BizBaseFragment : PermissionBaseFragment()
