package com.ai.material.pro.ui

import androidx.fragment.app.Fragment

/** The base of the pro editor's fragments. */
abstract class ProBaseFragment : Fragment()
