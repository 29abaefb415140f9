package w8;

import model.AppItem2;

/** A notification found by a search; read back as an AppItem2 by the chat screen. */
public class NotificationData extends AppItem2 {
}
