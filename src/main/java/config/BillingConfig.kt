package config

/** The billing settings that IBillingConfigService takes; nothing implements that contract. */
class BillingConfig
