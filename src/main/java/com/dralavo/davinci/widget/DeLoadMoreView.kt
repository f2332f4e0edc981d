package com.dralavo.davinci.widget

/** The load-more cell of the sticker lists (the same cell as the backgrounds'). */
class DeLoadMoreView : DavinciLoadMoreView()
