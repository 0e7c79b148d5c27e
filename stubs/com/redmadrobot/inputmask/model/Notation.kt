// Stand-in for input-mask's Notation (input-mask is not served): a custom mask character, the characters it accepts, and whether it may be skipped.
package com.redmadrobot.inputmask.model

data class Notation(val character: Char, val characterSet: String, val isOptional: Boolean)
