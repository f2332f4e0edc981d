package tv.athena.core.sly

/**
 * A message that Sly delivers to the `@MessageBinding` methods of its subscribers.
 */
interface SlyMessage
