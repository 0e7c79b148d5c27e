/*
 * Receives the sort type and direction chosen in a sort dialog.
 */
package ru.ixmedor.presentation.view

interface SortDialogView {
    fun onSelectSort(sortType: SortRoutesType,
                     ascend: Boolean)
}
