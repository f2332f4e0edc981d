package event

/** Asks the home list to show the new user's top 4 materials of a media source. */
class InsertTop4Event(val mediaSource: String)
