package com.syretra.ou7.models.challenge

/**
 * Why the user can't take part in a tournament: a title and the text below it.
 */
class MarathonSorryText(
    var title: String?,
    var bottom: String?
)
