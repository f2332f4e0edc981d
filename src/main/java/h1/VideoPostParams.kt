package h1

/** What a video post sends (the result page's name for it). */
typealias VideoPostParams = post.AlertDialogHelper
