// Stand-in for danikula's videocache (com.danikula.videocache), which the registry does not
// serve; not the real library. It caches nothing: the proxy url is the original url.
package com.danikula.videocache

import android.content.Context

class HttpProxyCacheServer private constructor() {
    fun getProxyUrl(url: String): String = url

    fun shutdown() {}

    class Builder(context: Context) {
        fun maxCacheSize(maxSize: Long) = this
        fun build() = HttpProxyCacheServer()
    }
}
