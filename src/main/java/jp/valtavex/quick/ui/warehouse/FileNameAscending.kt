/*
 * Orders files by name string, case-sensitively, from A to Z.
 */
package jp.valtavex.quick.ui.warehouse

import java.io.File

internal class FileNameAscending : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}
