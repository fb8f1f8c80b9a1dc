// Stand-in for the flea-market site https://paypayfleamarket.yahoo.co.jp, which cannot be reached
// here. It renders shop pages (/user/<shopId>, ?page=n) and item pages (/item/<id>) from
// flea-market-catalogue.json in the structure the app parses, and serves each photo as a small
// solid-colour JPEG. Unknown shops, items and photos get a 404.
package stubs

import com.google.gson.Gson
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object FleaMarketSite {
    const val HOST = "paypayfleamarket.yahoo.co.jp"

    class Shop(val pages: List<List<String>>)
    class Item(
        val title: String, val price: Int, val sold: Boolean, val photos: List<String>,
        val description: String, val category: List<String>, val details: Map<String, String>,
        val page: String?
    )
    class Catalogue(val shops: Map<String, Shop>, val items: Map<String, Item>)

    val catalogue: Catalogue by lazy {
        val text = FleaMarketSite::class.java.getResource("/flea-market-catalogue.json")!!.readText()
        Gson().fromJson(text, Catalogue::class.java)
    }

    fun serve(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val segments = url.pathSegments
        return when {
            segments.size == 2 && segments[0] == "user" -> shopPage(segments[1], url.queryParameter("page")?.toIntOrNull() ?: 1)
            segments.size == 2 && segments[0] == "item" -> itemPage(segments[1])
            segments.size == 2 && segments[0] == "photos" -> photo(segments[1])
            segments == listOf("") -> html("<html><body><h1>Yahoo!フリマ</h1></body></html>")
            else -> notFound()
        }
    }

    private fun shopPage(shopId: String, page: Int): MockResponse {
        val shop = catalogue.shops[shopId] ?: return notFound()
        val ids = shop.pages.getOrNull(page - 1)
            ?: return html("<html><body><p>出品中の商品はありません</p></body></html>")
        val cards = ids.joinToString("\n") { id ->
            val item = catalogue.items.getValue(id)
            val button = if (item.sold) "" else "<button type=\"button\">いいね</button>"
            "<div class=\"ItemThumbnail\"><a href=\"/item/$id\"><img src=\"${photoUrl(id, item, 0)}\" alt=\"${esc(item.title)}\">" +
                "<p>¥${"%,d".format(item.price)}</p>$button</a></div>"
        }
        return html("<html><body><h1>$shopId</h1><div id=\"itm\">\n$cards\n</div></body></html>")
    }

    private fun itemPage(id: String): MockResponse {
        val item = catalogue.items[id] ?: return notFound()
        val slides = item.photos.indices.map { "<div class=\"slick-slide slick-active\"><img src=\"${esc(photoUrl(id, item, it))}\"></div>" }
        // The slider opens with a clone of the first photo, as slick renders it.
        val clone = "<div class=\"slick-slide slick-cloned slick-active\"><img src=\"${photoUrl(id, item, 0)}\"></div>"
        val category = item.category.joinToString(" &gt; ") { "<a href=\"/category/${esc(it)}\">${esc(it)}</a>" }
        val rows = listOf("<tr><th>カテゴリ</th><td>$category</td></tr>") +
            item.details.map { (k, v) -> "<tr><th>${esc(k)}</th><td>${esc(v)}</td></tr>" }
        val description = if (item.page == "legacy") {
            "<p class=\"ItemDescription__Text-sc-1\">${esc(item.description).replace("\n", "<br>")}</p>"
        } else {
            "<script id=\"__NEXT_DATA__\" type=\"application/json\">{\"props\":{\"pageProps\":{\"item\":{\"id\":\"$id\"," +
                "\"title\":\"${jsonText(item.title)}\",\"description\":\"${jsonText(item.description)}\",\"price\":${item.price}}}}}</script>"
        }
        return html("<html><body><h1>${esc(item.title)}</h1><div class=\"slick-track\">${clone}${slides.joinToString("")}</div>" +
            "$description<table><tbody>${rows.joinToString("")}</tbody></table></body></html>")
    }

    private fun photo(name: String): MockResponse {
        val match = Regex("""(\w+)_(\d+)\.jpg""").matchEntire(name) ?: return notFound()
        val item = catalogue.items[match.groupValues[1]] ?: return notFound()
        val colour = item.photos.getOrNull(match.groupValues[2].toInt() - 1)?.takeIf { it.startsWith("#") } ?: return notFound()
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.decode(colour); fillRect(0, 0, 32, 32); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(bytes))
    }

    /** A colour is served by this site; anything else is the img src as written. */
    private fun photoUrl(id: String, item: Item, index: Int): String {
        val photo = item.photos[index]
        return if (photo.startsWith("#")) "https://$HOST/photos/${id}_${index + 1}.jpg" else photo
    }

    /** JSON string text as Next.js writes it into the page: quotes, newlines and angle brackets escaped. */
    private fun jsonText(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
        .replace("<", "\\u003C").replace(">", "\\u003E")

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    internal fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body)

    internal fun notFound() = html("<html><body>404 Not Found</body></html>").setResponseCode(404)
}
