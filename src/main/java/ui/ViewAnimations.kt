package ui

import android.view.View

/** Small view animations of the More tab. */
object ViewAnimations {
    fun fadeIn(view: View, onEnd: () -> Unit) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(300).withEndAction(onEnd).start()
    }

    fun fadeOut(view: View) {
        view.animate().alpha(0f).setDuration(300).withEndAction { view.visibility = View.GONE }.start()
    }

    fun show(view: View) {
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }

    fun shake(view: View) {
        view.animate().translationX(6f).setDuration(50).withEndAction {
            view.animate().translationX(0f).setDuration(50).start()
        }.start()
    }
}
