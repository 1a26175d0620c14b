package com.syretra.ou7.player.media2.extensions

import android.net.Uri

/**
 * Parses this text as a [Uri]; null text gives [Uri.EMPTY].
 */
fun String?.toUri(): Uri = this?.let { Uri.parse(it) } ?: Uri.EMPTY
