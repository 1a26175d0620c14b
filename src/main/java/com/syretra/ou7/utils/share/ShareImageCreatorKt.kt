/*
 * Top-level mutable flag starting true, exposed to Java through ShareImageCreatorKt statics.
 */
@file:JvmName("ShareImageCreatorKt")

package com.syretra.ou7.utils.share

var canShareDialog = true
