/*
 * Callbacks for a training click, identified by an integer position, and for a start-training
 * click.
 */
package com.syretra.ou7.screen.activity.adapter

interface OnTrainingHistoryClickListener {
    fun onTrainingClick(position: Int)
    fun onStartTrainingClick()
}
