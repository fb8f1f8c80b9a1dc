// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have.
// An insert into a Downloads collection becomes the file
// <external storage>/<RELATIVE_PATH>/<DISPLAY_NAME> (a taken name gets " (n)" as MediaStore gives
// it); the returned Uri opens that file and takes the IS_PENDING update.
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.Robolectric

class MediaStoreStub : ContentProvider() {
    private val files = ConcurrentHashMap<Long, File>()
    private val nextId = AtomicLong(1)

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val relativePath = values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: return null
        val name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null
        val dir = File(Environment.getExternalStorageDirectory(), relativePath).apply { mkdirs() }
        var file = File(dir, name)
        var n = 1
        while (file.exists()) file = File(dir, "${name.substringBeforeLast('.')} (${n++}).${name.substringAfterLast('.')}")
        file.createNewFile()
        val id = nextId.getAndIncrement()
        files[id] = file
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val file = files[ContentUris.parseId(uri)] ?: return null
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * The given values are never stored, so IS_PENDING stays unapplied. It reports 1 only for an
     * id this stub handed out.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        if (files.containsKey(ContentUris.parseId(uri))) 1 else 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (files.remove(ContentUris.parseId(uri))?.delete() == true) 1 else 0

    /**
     * Always gives null here, whereas the real MediaStore provider returns a Cursor over its rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    companion object {
        fun install() {
            Robolectric.buildContentProvider(MediaStoreStub::class.java)
                .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        }
    }
}
