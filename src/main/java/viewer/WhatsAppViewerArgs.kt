package viewer

import w8.WhatsAppMedia
import java.io.Serializable

class WhatsAppViewerArgs(val whatsAppData: WhatsAppMedia, val baseDirectory: String) : Serializable
