package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal class ArticleHtmlBuilder {

    companion object {

        /**
         * The stylesheet is loaded from the app's raw resources, which depends on file access
         * being enabled in the WebView settings.
         */
        private val headerHtml = "<!doctype html>\n" +
                "            <html>\n" +
                "            <head>\n" +
                "            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0'>\n" +
                "            <link rel='stylesheet' type='text/css' href='file:///android_res/raw/hs_beacon_article.css'>\n" +
                "            </head>\n" +
                "            <body>\n" +
                "                <div class=\"c-article-container\">\n" +
                "                    <article id=\"fullArticle\">"

        private val footerHtml = "</article>\n" +
                "            </div>\n" +
                "            </body>\n" +
                "            </html>"
    }

    fun buildHtml(article: BeaconArticle): String {
        // Protocol-relative sources and links get https, so they don't resolve against the base URL's
        // scheme. Bare fragment links (any attribute order or quote) are prefixed with the article URL, so "#a" becomes "<article
        // url>#a" and reaches the link handler as a full URL.
        val formatedContent = article.text
                .replace(Regex("(\\s(?:src|href)\\s*=\\s*[\"'])//"), "$1https://")
                .replace(Regex("(<a\\s[^>]*?href\\s*=\\s*[\"'])#"), "$1${article.url}#")

        return "$headerHtml$formatedContent$footerHtml"
    }
}
