/*
 * Bundles message and path rules with a module type, media type and integer delay into one matcher
 * rule.
 */
package com.galveno.notisave.third_party.chat.data

import com.galveno.notisave.third_party.chat.module.MediaType

data class FileMatcherRule(val messageRule : MessageRule, val pathRule: PathRule, val moduleType: String, val mediaType: MediaType, val delay: Int)
