/*
 * Function-type strings that getResult compares with FuncRule.funcType.
 */
package com.galveno.notisave.third_party.chat.utils

enum class FuncType(val value : String){
    EQUALS("equals"),
    CONTAINS("contains"),
    REG("reg"),
    NOT("not"),
    EMPTY("empty")
}
