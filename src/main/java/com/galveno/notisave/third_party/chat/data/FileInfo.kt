/*
 * Pairs a file with a media type so both travel as one value.
 */
package com.galveno.notisave.third_party.chat.data

import com.galveno.notisave.third_party.chat.module.MediaType
import java.io.File

data class FileInfo(val file: File, val mediaType: MediaType)
