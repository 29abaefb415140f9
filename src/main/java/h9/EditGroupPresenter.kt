package h9

import com.galveno.notisave.presentation.etc.edit_tab.page.EditTabPresenter

/** Edit-group screen: the FAB goes to the current page, "add apps" back to the screen. */
class EditGroupPresenter : EditTabParentPresenter {
    private var view: EditGroupView? = null
    private var child: EditTabPresenter? = null

    fun initView(view: EditGroupView) {
        this.view = view
    }

    fun onClickFabBtn() {
        child?.onClickFab()
    }

    fun onNavigationClicked() {
        view?.onCustomBackPressed()
    }

    override fun setChildPresenter(child: EditTabPresenter) {
        this.child = child
    }

    override fun goAddApp(categoryId: Int) {
        view?.goAddAppFragment(categoryId, 0)
    }
}
