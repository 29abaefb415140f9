/*
 * Serializable holder of one AppItem, so it can travel as an extra.
 */
package status

import w8.AppItem
import java.io.Serializable

class StatusDetailArgs(val app: AppItem) : Serializable
