/*
 * Callbacks for opening a program and for starting it.
 */
package com.syretra.ou7.screen.training.main.adapter

interface OnProgramClickListener {
    fun onOpenProgramClick()
    fun onStartProgramClick()
}
