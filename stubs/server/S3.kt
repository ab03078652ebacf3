// Stand-in for the app's S3 bucket (AWS can't be had here): the presigned URLs of S3Utils point at this server when
// crack.s3.url is set, path-style (/<bucket>/<key>). It holds the files uploaded to the stand-in server and the seeded
// videos; with no footage to be had, a video is a few seconds of silence (a WAV, which the player reads like any file).
package stubserver

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The object under [key] of the seeded bucket, with its content type; null when there is none. */
internal fun State.s3Object(bucket: String, key: String): Pair<String, ByteArray>? = when {
    bucket != seed.aws["bucket_name"] -> null
    key in files -> "application/octet-stream" to files.getValue(key)
    seed.videos.any { it["link"]?.asString == key } -> "audio/wav" to silence(3)
    else -> null
}

/** [seconds] of 8 kHz, 16-bit mono silence. */
private fun silence(seconds: Int): ByteArray {
    val data = 8000 * 2 * seconds
    return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
        putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        put("data".toByteArray()).putInt(data)
    }.array()
}
