package ads

/** The listener of an ad shown through IADService (another version's contract, implemented by nothing). */
interface AdShowListener
