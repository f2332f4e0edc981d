package postevent

/** A video was posted as a moment. */
class PostVideoSuccessEvent(val momentId: Long)
