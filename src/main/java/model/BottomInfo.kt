package model

import util.Constants
import java.io.Serializable

/** How the main screen opens: [initPage]'s ordinal is the first bottom tab shown. */
class BottomInfo(val initPage: Constants.Page) : Serializable
