/*
 * Field keys that parseName maps to SBNInfo properties, extras entries or NotiModel fields.
 */
package com.galveno.notisave.third_party.chat.utils

/**
 * Compared with FuncRule.name.
 */
enum class Name(val value: String){
    SBN_TAG("sbn.tag"),
    SBN_GROUP_KEY("sbn.groupKey"),
    SBN_ID("sbn.id"),
    SBN_KEY("sbn.key"),
    EXTRAS("extras"),
    CONTENTS("contents"),
    TITLE("title"),
    PACKAGE("pkg"),
    DATE("date")
}
