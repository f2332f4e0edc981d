package state

/** What a feed page shows: whether its video plays and whether the make-same button is offered. */
class PreviewUiState(val playing: Boolean, val makeSameEnabled: Boolean)
