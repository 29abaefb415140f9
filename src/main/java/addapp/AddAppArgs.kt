package addapp

import java.io.Serializable

/** Opens the add-app screen for a category; [tabNum] is a NotiKind ordinal or the caller's code. */
class AddAppArgs(val categoryId: Int, val tabNum: Int) : Serializable
