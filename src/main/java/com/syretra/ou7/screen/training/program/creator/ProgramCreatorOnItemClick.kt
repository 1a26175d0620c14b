/*
 * Callbacks that receive a row position for add, delete and select actions.
 */
package com.syretra.ou7.screen.training.program.creator

interface ProgramCreatorOnItemClick {
    fun onAddClick(position: Int)
    fun onDeleteClick(position: Int)
    fun onSelectClick(position: Int)

}
