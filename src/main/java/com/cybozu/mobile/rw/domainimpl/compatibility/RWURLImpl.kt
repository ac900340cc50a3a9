/*
 * Parses a URL string into an editable scheme, path and list of query items, then rebuilds a URL
 * string from those parts. The companion factories parse with java.net and return null on any
 * failure; the init block converts the result to an android.net.Uri and splits it. Opaque URIs,
 * which have no '//' after the scheme, are re-parsed behind a fake hierarchical prefix so their
 * path and query can be read the same way. toUri rebuilds from the current scheme, path and query
 * items, while host, port and fragment still come from the parsed base.
 */
package com.cybozu.mobile.rw.domainimpl.compatibility

import android.net.Uri
import com.cybozu.mobile.rwdomain.compatibility.RWURL
import java.net.URI
import java.net.URL

// for Android
class RWURLImpl private constructor(base: URI, replaceAfterPath: URI?): RWURL {
    /**
     * Set once in init and never changed, so host, port and fragment reflect the input even after
     * scheme or path are reassigned.
     */
    private val _baseUri: Uri
    /**
     * Seeded from the parse but overwritable through the public setters; toUri reads these values
     * back.
     */
    private var _scheme: String?
    private var _path: String?
    private var _queryItems: List<RWURL.RWQueryItem>? = null

    companion object {
        // Uri.parse() で URI として扱うために、本来 scheme のないものに暗黙的に追加されるプレフィックス
        const val SCHEME_SPECIFIC_PREFIX: String = "schema-specific://"

        fun create(string: String): RWURLImpl? {
            return try {
                // java.net.URI throws URISyntaxException on malformed input, and the catch turns
                // that or any other throwable into null.
                RWURLImpl(URI(string), null)
            } catch (_: Throwable) {
                null
            }
        }
        fun create(baseURLString: String, relativeURLString: String): RWURLImpl? {
            return try {
                val baseURL = URL(baseURLString)
                val url = URL(baseURL, relativeURLString)
                RWURLImpl(url.toURI(), null)
            } catch (_: Throwable) {
                null
            }
        }
        fun replace(baseURLString: String, afterPathURLString: String): RWURLImpl? {
            return try {
                val baseURI = URI(baseURLString)
                val replaceURI = URI(afterPathURLString)
                // Both strings are only validated here; the merge itself happens in init.
                RWURLImpl(baseURI, replaceURI)
            } catch (_: Throwable) {
                null
            }
        }
    }

    init {
        _baseUri = replaceAfterPath?.let {uri->
            val builder = Uri.parse(base.toString()).buildUpon()
            // An opaque replacement takes over the whole scheme-specific part, while a
            // hierarchical one swaps only the path and keeps the base's authority.
            if (uri.isOpaque) {
                builder.encodedOpaquePart(uri.rawSchemeSpecificPart)
            } else {
                builder.encodedPath(uri.rawPath)
            }
            builder.encodedQuery(uri.rawQuery)
            builder.encodedFragment(uri.rawFragment)

            builder.build()
        } ?: Uri.parse(base.toString())
        _scheme = _baseUri.scheme

        val dummyPath = Uri.parse(SCHEME_SPECIFIC_PREFIX + _baseUri.encodedSchemeSpecificPart)
        // For opaque URIs the path is the re-parsed authority plus path, so mailto:user@host gives
        // user@host.
        _path = if (_baseUri.isOpaque) {
            (dummyPath.encodedAuthority ?: "") + dummyPath.encodedPath
        } else {
            _baseUri.encodedPath
        }

        val queryAppliedUri = if (_baseUri.isOpaque) {
            dummyPath
        } else {
            _baseUri
        }

        // _queryItems stays null when there is no query. Values are decoded, and items are grouped
        // by key in first-seen order, so a=1&b=3&a=2 gives (a,1), (a,2), (b,3).
        queryAppliedUri.query?.let {_query->
            val items = ArrayList<RWURL.RWQueryItem>()
            for (key in queryAppliedUri.queryParameterNames) {
                for (value in queryAppliedUri.getQueryParameters(key)) {
                    items.add(RWURL.RWQueryItem(key, value))
                }
            }
            _queryItems = items
        }
    }
    override var scheme: String?
        get() = _scheme
        set(value) { _scheme = value }
    override val host: String?
        get() = _baseUri.host
    override var path: String
        get() = _path ?: ""
        set(value) { _path = value }
    override val fragment: String?
        get() = _baseUri.fragment
    override val origin: String?
        get() {
            val validScheme = scheme
            val host = host
            if (validScheme == null || host == null || validScheme.isEmpty() || host.isEmpty()) {
                return null
            }
            val origin ="$validScheme://$host"
            val port = _baseUri.port
            return if (port < 0) {
                // No Port, or Invalid Port
                origin
            } else {
                "$origin:$port"
            }
        }
    override val lastPath: String
        get() {
            return try {
                // A path ending in '/' yields an empty string; /a/b yields b.
                path.split("/").last()
            } catch (_: Throwable) {
                ""
            }
        }
    override var queryItems: List<RWURL.RWQueryItem>?
        get() = _queryItems
        set(value) { _queryItems = value }

    fun toUri(): Uri? {
        val baseQueryBuilder = _baseUri.buildUpon()

        val pathBuilder = Uri.parse(SCHEME_SPECIFIC_PREFIX + path).buildUpon()
        // An opaque URI has to carry its query inside the opaque part, so the items go onto the
        // prefixed path builder instead of the base builder.
        val queryBuilder = if (_baseUri.isOpaque) {
            pathBuilder
        } else {
            baseQueryBuilder
        }
        // Clearing first makes the result reflect only _queryItems, so null items drop any query
        // the base had.
        queryBuilder.clearQuery()
        _queryItems?.let {items->
            for (item in items) {
                queryBuilder.appendQueryParameter(item.name, item.value)
            }
        }

        baseQueryBuilder.scheme(scheme)
        if (_baseUri.isOpaque) {
            // Stripping the prefix leaves path plus encoded query, so path user@host with item x=1
            // becomes the opaque part user@host?x=1.
            val pathParsed = pathBuilder.build().toString().removePrefix(prefix = SCHEME_SPECIFIC_PREFIX)
            baseQueryBuilder.encodedOpaquePart(pathParsed)
        } else {
            baseQueryBuilder.encodedPath(path)
        }
        return try {
            baseQueryBuilder.build()
        } catch (_: Throwable) {
            null
        }
    }

    override fun toURLString(): String? {
        return toUri()?.toString()
    }

    /**
     * Returns the first value of a repeated key, or null when there are no items or no match.
     */
    override fun queryValue(key: String): String? {
        val items = _queryItems ?: return null
        val firstItem = items.firstOrNull(){
            it.name == key
        }
        return firstItem?.value
    }
}
