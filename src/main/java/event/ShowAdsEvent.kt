package event

/** Asks the home page to show the material that an ad install points at. */
class ShowAdsEvent(val materialId: String?, val mediaSource: String)
