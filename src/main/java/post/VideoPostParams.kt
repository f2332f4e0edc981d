package post

/** What a video post sends (the result page's name for it). */
typealias VideoPostParams = AlertDialogHelper
