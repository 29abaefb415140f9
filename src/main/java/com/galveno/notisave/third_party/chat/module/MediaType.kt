/*
 * Kinds of media that each FileInfo returned by the chat modules is tagged with.
 */
package com.galveno.notisave.third_party.chat.module

enum class MediaType{
   IMAGE, VIDEO, AUDIO, DOCUMENT
}
