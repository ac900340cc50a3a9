/*
 * Wraps an android.net.Uri parsed from a java.net URI and exposes a scheme, path and query items
 * that callers may edit; toUri rebuilds a Uri from the edited values, while host, fragment and
 * port always come from the unedited base. The companion factories catch any parse failure and
 * return null. Opaque URIs such as mailto:a@b?x=1 are re-parsed under SCHEME_SPECIFIC_PREFIX so
 * that their path (a@b) and query (x=1) can be read like those of a hierarchical URI.
 */
package com.cybozu.mobile.slash.android.domainimpl.compatibility

import android.net.Uri
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import java.net.URI
import java.net.URL

/* Implementation of [CBMURL] backed by [Uri]. */
class CBMURLImpl private constructor(base: URI, replaceAfterPath: URI?): CBMURL {
    override var scheme: String?
        get() = _scheme
        set(value) {
            _scheme = value
        }
    override val host: String? get() = _baseUri.host
    override var path: String
        get() = _path ?: ""
        set(value) {
            _path = value
        }
    override val fragment: String? get() = _baseUri.fragment
    override val origin: String? get() {
        val scheme = scheme
        val host = host
        return if(scheme == null || host == null || scheme.isEmpty() || host.isEmpty()) {
            null
        } else {
            val urlString = "$scheme://$host"
            val port = _baseUri.port
            if(port >= 0) urlString + ":" + port else urlString
        }
    }
    /**
     * A trailing slash makes the last split element empty, so "/a/b/" yields "" while "a/b" yields
     * "b".
     */
    override val lastPath: String
        get() {
            return try {
                path.split("/").last()
            } catch (t: Throwable) {
                ""
            }
        }
    override var queryItems: List<CBMURL.CBMQueryItem>?
        get() = _queryItems
        set(value) {
            _queryItems = value
        }
    private val _baseUri: Uri
    private var _scheme: String?
    private var _path: String?
    private var _queryItems: List<CBMURL.CBMQueryItem>? = null

    companion object {
        const val SCHEME_SPECIFIC_PREFIX = "schema-specific://"

        fun create(string: String): CBMURLImpl? {
            return try {
                val uri = URI(string)
                CBMURLImpl(uri, null)
            } catch (t: Throwable) {
                null
            }
        }

        fun create(baseURLString: String, relativeURLString: String): CBMURLImpl? {
            return try {
                val baseUrl = URL(baseURLString)
                val relativeUri = URL(baseUrl, relativeURLString)
                val absoluteUri = relativeUri.toURI()
                CBMURLImpl(absoluteUri, null)
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * Unlike create, this keeps the base scheme and authority and takes the path or opaque
         * part, the query and the fragment from the second string.
         */
        fun replace(baseURLString: String, afterPathURLString: String): CBMURLImpl? {
            return try {
                val baseUri = URI(baseURLString)
                val afterPathUri = URI(afterPathURLString)
                CBMURLImpl(baseUri, afterPathUri)
            } catch (t: Throwable) {
                null
            }
        }
    }

    init {
        var vBaseUri: Uri? = null
        var vScheme: String? = null
        var vPath: String? = null

        if(replaceAfterPath != null) {
            val builder = Uri.parse(base.toString()).buildUpon()
            // An opaque replacement overwrites the whole scheme-specific part; otherwise only the
            // path changes and the base authority is kept.
            if(replaceAfterPath.isOpaque) {
                builder.encodedOpaquePart(replaceAfterPath.rawSchemeSpecificPart)
            } else {
                builder.encodedPath(replaceAfterPath.rawPath)
            }
            builder.encodedQuery(replaceAfterPath.rawQuery)
            builder.encodedFragment(replaceAfterPath.rawFragment)
            vBaseUri = builder.build()
        } else {
            vBaseUri = Uri.parse(base.toString())
        }

        vScheme = vBaseUri.scheme
        // Opaque URIs are re-parsed under a placeholder scheme to read their path and query.
        val schemeSpecificString = "$SCHEME_SPECIFIC_PREFIX${vBaseUri.encodedSchemeSpecificPart}"
        val auxUri = Uri.parse(schemeSpecificString)
        vPath = if(vBaseUri.isOpaque) {
            "${auxUri.encodedAuthority ?: ""}${auxUri.encodedPath}"
        } else {
            vBaseUri.encodedPath
        }

        val finalUri = if(vBaseUri.isOpaque) {
            auxUri
        } else {
            vBaseUri
        }
        // Each value of a repeated key becomes its own item, so ?a=1&a=2 yields two items named a;
        // with no query at all, _queryItems stays null rather than empty.
        if(finalUri.query != null) {
            val queryItems = mutableListOf<CBMURL.CBMQueryItem>()
            for(key in finalUri.queryParameterNames) {
                for(value in finalUri.getQueryParameters(key)) {
                    queryItems.add(CBMURL.CBMQueryItem(key, value))
                }
            }
            _queryItems = queryItems
        }

        _baseUri = vBaseUri
        _scheme = vScheme
        _path = vPath
    }

    fun toUri(): Uri? {
        val finalBuilder = _baseUri.buildUpon()
        // Re-parses the current path under the placeholder scheme so that an opaque URI's query
        // can be rebuilt with the Uri API and then stripped back to a bare scheme-specific part.
        val queryBuilder = Uri.parse(SCHEME_SPECIFIC_PREFIX + path).buildUpon()

        // Select builder to rebuild query: opaque URIs carry the query inside the scheme-specific part.
        val finalQueryBuilableBuilder = if(_baseUri.isOpaque) queryBuilder else finalBuilder

        // Clearing first makes the rebuilt query reflect only _queryItems; a null list leaves no
        // query.
        finalQueryBuilableBuilder.clearQuery()
        _queryItems?.forEach { query: CBMURL.CBMQueryItem ->
            finalQueryBuilableBuilder.appendQueryParameter(query.name, query.value)
        }

        finalBuilder.scheme(scheme)

        if(_baseUri.isOpaque) {
            finalBuilder.encodedOpaquePart(queryBuilder.build().toString().removePrefix(SCHEME_SPECIFIC_PREFIX))
        } else {
            finalBuilder.encodedPath(path)
        }
        return try {
            finalBuilder.build()
        } catch (t: Throwable) {
            null
        }
    }

    override fun toURLString(): String? {
        val finalUri = toUri()
        return finalUri?.toString()
    }

    override fun queryValue(key: String): String? {
        // Only the first matching item is returned, so later values of a repeated key are ignored.
        return _queryItems?.firstOrNull{ it.name == key }?.value
    }
}
