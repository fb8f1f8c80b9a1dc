/*
 * Appends timestamped lines to one text file per day in a log folder under the public Downloads
 * directory, and echoes each line to Logcat. Callers get the single shared instance through
 * getInstance. saveLogToFile writes debug lines and first prunes files older than thirty days. The
 * error, info and warning entry points share saveFormattedLog, which writes the same line format
 * with its own level letter but does no pruning. Each failure inside the write paths is caught and
 * reported to Logcat, so these calls do not throw to callers.
 */
package jp.valtavex.quick

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LogToFileHelper private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: LogToFileHelper? = null

        fun getInstance(context: Context): LogToFileHelper {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LogToFileHelper(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * Deletes .log files whose name, read with the yyyyMMdd pattern, is before the moment thirty
     * days ago. Non-log files and subdirectories are left alone, and a missing folder is a no-op.
     */
    private fun cleanOldLogs(logDir: File) {
        try {
            if (!logDir.exists() || !logDir.isDirectory) return

            val calendar = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, -30)
            }
            val thresholdDate = calendar.time
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

            logDir.listFiles()?.forEach { file ->
                if (file.isFile && file.extension == "log") {
                    try {
                        val fileNameWithoutExt = file.nameWithoutExtension
                        val fileDate = dateFormat.parse(fileNameWithoutExt)

                        if (fileDate != null && fileDate.before(thresholdDate)) {
                            if (file.delete()) {
                                Log.d("LogToFile", "已删除过期日志: ${file.name}")
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when the name cannot be parsed, for example a file called
                        // notes.log, so such files still age out by their last-modified time.
                        if (Date(file.lastModified()).before(thresholdDate)) {
                            file.delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("LogToFile", "清理旧日志失败: ${e.message}")
        }
    }

    /**
     * Writes a line of the form "time D/tag: message" to today's file, creating the folder if it
     * is missing; tag Net with message ok gives a line ending in "D/Net: ok". Pruning runs on
     * every call, before the write.
     */
    fun saveLogToFile(tag: String, message: String) {
        try {
            if (!isExternalStorageWritable()) {
                Log.e("LogToFile", "外部存储不可用")
                return
            }

            val logDirectory = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "log"
            )

            if (!logDirectory.exists()) {
                if (!logDirectory.mkdirs()) {
                    Log.e("LogToFile", "创建日志目录失败")
                    return
                }
            }

            cleanOldLogs(logDirectory)

            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val currentDate = dateFormat.format(Date())
            val logFileName = "$currentDate.log"
            val logFile = File(logDirectory, logFileName)

            val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val currentTime = timeFormat.format(Date())
            val logMessage = "$currentTime D/$tag: $message\n"

            // Append mode keeps the earlier lines of the same day, and use closes the writer even
            // when append throws.
            FileWriter(logFile, true).use { writer ->
                writer.append(logMessage)
            }

            Log.d(tag, message)

        } catch (e: Exception) {
            Log.e("LogToFile", "保存日志到文件失败: ${e.message}")
        }
    }

    private fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    fun saveErrorLog(tag: String, message: String) {
        saveFormattedLog("E", tag, message)
    }

    fun saveInfoLog(tag: String, message: String) {
        saveFormattedLog("I", tag, message)
    }

    fun saveWarningLog(tag: String, message: String) {
        saveFormattedLog("W", tag, message)
    }

    private fun saveFormattedLog(level: String, tag: String, message: String) {
        try {
            if (!isExternalStorageWritable()) return

            val logDirectory = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "log"
            )

            if (!logDirectory.exists()) {
                if (!logDirectory.mkdirs()) return
            }

            // The day file is picked from the default-locale date at the moment of the call, so a
            // line written just after midnight lands in the next day's file.
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val currentDate = dateFormat.format(Date())
            val logFileName = "$currentDate.log"
            val logFile = File(logDirectory, logFileName)

            val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val currentTime = timeFormat.format(Date())
            val logMessage = "$currentTime $level/$tag: $message\n"

            FileWriter(logFile, true).use { writer ->
                writer.append(logMessage)
            }

            when (level) {
                "E" -> Log.e(tag, message)
                "I" -> Log.i(tag, message)
                "W" -> Log.w(tag, message)
                else -> Log.d(tag, message)
            }

        } catch (e: Exception) {
            Log.e("LogToFile", "保存${level}级别日志失败: ${e.message}")
        }
    }
}
