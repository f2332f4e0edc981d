/*
 * Known interactive platform names, compared case-insensitively against config types.
 */
package com.ai.fly.material.home.interactive

enum class InteractiveType {
    OkSpin,
    Roulax
}
