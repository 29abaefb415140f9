package h9

import com.galveno.notisave.presentation.etc.edit_tab.page.EditTabPresenter

/** What a group page asks of the edit-group screen. */
interface EditTabParentPresenter {
    fun setChildPresenter(child: EditTabPresenter)
    fun goAddApp(categoryId: Int)
}
