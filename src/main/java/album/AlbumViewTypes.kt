package album

/**
 * The gallery grid's own cell types: 1 picture, 2 video, 4 date header, 8 camera cell. Any other
 * type is an extra tile of the page (Property.extraItems).
 */
object AlbumViewTypes {
    const val IMAGE = 1
    const val VIDEO = 2
    const val DATE = 4
    const val CAMERA = 8

    fun isValidType(viewType: Int): Boolean = viewType == IMAGE || viewType == VIDEO || viewType == DATE || viewType == CAMERA
}
