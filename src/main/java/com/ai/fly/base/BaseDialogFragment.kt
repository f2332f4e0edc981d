package com.ai.fly.base

import androidx.fragment.app.DialogFragment

/** The app's base dialog page. */
abstract class BaseDialogFragment : DialogFragment()
