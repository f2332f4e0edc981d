/*
 * Declares an abstract AppCompatActivity base that adds no members of its own.
 */
package com.alrebex.core.video

import androidx.appcompat.app.AppCompatActivity

abstract class BaseVideoActivity : AppCompatActivity()
