package fullscreen

import model.NotiInfo
import java.io.Serializable

/** The image shown full screen (FullScreenFragment's item) and the chat token it came with. */
class FullScreenArgs(val token: String?, val noti: NotiInfo) : Serializable
