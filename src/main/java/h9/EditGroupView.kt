package h9

/** The edit-group screen. */
interface EditGroupView {
    fun goAddAppFragment(categoryId: Int, requestCode: Int)
    fun onCustomBackPressed()
}
