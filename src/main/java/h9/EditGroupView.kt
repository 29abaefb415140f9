package h9

/** The edit-group screen. */
interface EditGroupView {
    fun goAddAppFragment(albumId: Int, requestCode: Int)
    fun onCustomBackPressed()
}
