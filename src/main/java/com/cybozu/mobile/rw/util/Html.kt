/*
 * Parses HTML into styled text and lets callers send link taps to their own handler. handleLink
 * swaps each URLSpan for an RWURLSpan that forwards the URL to the handler, so it is applied to
 * the Spanned produced by fromHtml.
 */
package com.cybozu.mobile.rw.util

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View

/**
 * AndroidのHTML関連のユーティリティ。
 */
internal class Html {
    /**
     * リンクのクリックハンドラ。
     * この処理はUIスレッドで実行される。
     */
    interface LinkClickHandler {
        fun onClick(url: String)
    }

    companion object {

        /**
         * HTML文字列からSpanned文字列を生成する。
         * @param html HTML文字列。
         * @return Spanned文字列。
         */
        fun fromHtml(html: String): Spanned {
            // Below API 24 only the one-argument overload exists; FROM_HTML_MODE_LEGACY keeps the
            // same block separation on newer versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return android.text.Html.fromHtml(html)
            }
            return android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY)
        }

        /**
         * [Spanned]に含まれる[URLSpan]のクリックイベントを処理する。
         * [URLSpan]のリンク情報をもとに別の処理を実行したい際に使用する。
         *
         * このメソッドは、渡された[Spanned]文字列に含まれる[URLSpan]を置き換える。
         * [spanned]が[SpannableStringBuilder]の場合のみ処理が行われる。
         */
        fun handleLink(spanned: Spanned, handler: LinkClickHandler) {
            (spanned as? SpannableStringBuilder)?.run {
                // The spans are fetched as an array before any are replaced; start, end and flags
                // are copied so the new span covers the same text with the same behavior.
                val spans = getSpans(0, length, URLSpan::class.java)
                for (span in spans) {
                    val start = getSpanStart(span)
                    val end = getSpanEnd(span)
                    val flags = getSpanFlags(span)
                    removeSpan(span)
                    setSpan(RWURLSpan(span.url, handler), start, end, flags)
                }
            }
        }
    }

    private class RWURLSpan(url: String, val handler: LinkClickHandler) : URLSpan(url) {

        /**
         * Replaces URLSpan's default action of opening the link with a call to the handler.
         */
        override fun onClick(widget: View) {
            handler.onClick(url)
        }
    }
}
