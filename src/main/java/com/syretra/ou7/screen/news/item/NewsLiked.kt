/*
 * Single-method callback that receives a like or unlike choice as a Boolean.
 */
package com.syretra.ou7.screen.news.item

interface NewsLiked {
    fun onLike(like: Boolean)
}
