/*
 * Shows HTML from the htmlText layout attribute as text whose links report taps to
 * linkClickListener instead of opening them. At construction the HTML is converted once, each
 * URLSpan is swapped for one that calls the listener, and LinkMovementMethod is enabled so taps
 * reach the spans.
 */
package com.cybozu.mobile.rw.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.cybozu.mobile.rw.R

class HtmlTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Read when a link is tapped, not at construction, so it can be assigned after inflation;
     * while null, link taps do nothing.
     */
    var linkClickListener: ((url: String) -> Unit)? = null


    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.HtmlTextView,
            0,
            0
        )
        // Reads the htmlText attribute as HTML; a missing value becomes an empty string.
        val text = typedArray.getString(R.styleable.HtmlTextView_htmlText) ?: ""
        typedArray.recycle()
        setText(replaceToClickableText(text))
        // Without this movement method, taps never reach the spans' onClick.
        movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * 指定したテキストのリンクをクリックできるようにする
     * @param textWithLink リンクテキストを含むHTMLテキスト
     */
    private fun replaceToClickableText(textWithLink: String): Spanned? {
        val html = HtmlCompat.fromHtml(textWithLink, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // If fromHtml returns anything other than a SpannableStringBuilder, null is returned and
        // the view shows no text.
        val spanned = (html as? SpannableStringBuilder) ?: return null
        val urlSpans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        urlSpans.forEach { urlSpan ->
            val start = spanned.getSpanStart(urlSpan)
            val end = spanned.getSpanEnd(urlSpan)
            val flags = spanned.getSpanFlags(urlSpan)

            val clickableUrlSpan = object : URLSpan(urlSpan.url) {
                override fun onClick(widget: View) {
                    // Passes the URL of the original span, the href as parsed from the HTML.
                    linkClickListener?.invoke(urlSpan.url)
                }
            }
            // The replacement keeps the old span's start, end and flags, read before it is removed.
            spanned.removeSpan(urlSpan)
            spanned.setSpan(clickableUrlSpan, start, end, flags)
        }

        return spanned
    }
}
