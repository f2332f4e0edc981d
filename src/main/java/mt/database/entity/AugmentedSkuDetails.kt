package mt.database.entity

/** A subscription's store details, as the billing contracts (mt.service.billing) name it; nothing implements them. */
class AugmentedSkuDetails
