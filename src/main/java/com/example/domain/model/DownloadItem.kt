/*
 * The state of one download, with its five possible statuses, as shown in the downloads sheet.
 */
package com.example.domain.model

data class DownloadItem(
    val id: Long,
    val fileName: String,
    val fileSize: Long,
    val status: DownloadStatus,
    val mimetype: String,
    val bytesSoFar: Long = 0L,
    val localUri: String? = null,
)

enum class DownloadStatus { PENDING, RUNNING, PAUSED, SUCCESSFUL, FAILED }
