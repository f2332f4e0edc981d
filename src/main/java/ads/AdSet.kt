package ads

/** The ads of one placement, as IADService (another version's contract, implemented by nothing) names them. */
interface AdSet
