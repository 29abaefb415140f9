package w8;

import model.NotiModel;

/** A notification found by a search; read back as a NotiModel by the chat screen. */
public class NotificationData extends NotiModel {
}
