package edit

/** What a static edit cell asks of the editor: an empty editable cell was tapped to add media. */
interface EditControl {
    fun onEmptyCellClick(layerId: String?)
}
