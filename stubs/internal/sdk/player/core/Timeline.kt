// Stand-in for the alrebex ad SDK's player: the base of a player's timeline.
package internal.sdk.player.core

abstract class Timeline
