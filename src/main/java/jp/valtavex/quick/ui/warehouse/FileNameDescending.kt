/*
 * Orders files by name in reverse, by swapping the compareValues operands.
 */
package jp.valtavex.quick.ui.warehouse

import java.io.File

internal class FileNameDescending : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(b.name, a.name)
}
