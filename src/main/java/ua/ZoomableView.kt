package ua

/** A page whose content can be zoomed. */
interface ZoomableView {
    fun setZoomable(zoomable: Boolean)
}
