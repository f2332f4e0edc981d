// Stand-in for the SVGA player (com.opensource.svgaplayer): a parsed animation.
package com.opensource.svgaplayer

class SVGAVideoEntity
