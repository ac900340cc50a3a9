package com.cybozu.mobile.slash.android.api

import java.lang.reflect.Type
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Unwraps the service's response envelope `{"success": true, "result": {..}}` and hands the
 * result on to the next converter (Moshi). A body without a result, as for [EmptyOutputForm],
 * is handed on as `{}`.
 */
class ApiResponseConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val next = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        return Converter<ResponseBody, Any> { body ->
            val contentType = body.contentType()
            // Read whole and closed here, since the next converter gets a new body.
            val text = body.use { it.string() }
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            // A missing or JSON-null result becomes `{}`; `{"success": true}` converts as `{}`,
            // and so does a blank body.
            val result = json.opt("result")?.takeIf { it != JSONObject.NULL } ?: JSONObject()
            next.convert(result.toString().toResponseBody(contentType))
        }
    }
}
