// Stand-in for the app's own server https://app-server.example, which is its licence server: it
// always refuses /api/register (non-200 with an error) and /api/recover (success false), and
// answers /api/get-price with the price text from app-server.json. Pages only opened in a
// browser (/checkout, /privacy, /) get a plain page. A test may set it down: then every /api/ call
// gets a 503 HTML error page, as a gateway in front of a stopped server gives.
package stubs

import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

object AppServer {
    const val HOST = "app-server.example"

    private class Config(val price: String)

    private val config: Config by lazy {
        Gson().fromJson(AppServer::class.java.getResource("/app-server.json")!!.readText(), Config::class.java)
    }

    /** Kept in the system properties, so that every Robolectric sandbox of this JVM sees it. */
    var down: Boolean
        get() = System.getProperty("stubs.appserver.down") == "true"
        set(value) {
            System.setProperty("stubs.appserver.down", value.toString())
        }

    fun serve(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        if (down && path.startsWith("/api/")) {
            return FleaMarketSite.html("<html><body>503 Service Unavailable</body></html>").setResponseCode(503)
        }
        return answer(path)
    }

    private fun answer(path: String): MockResponse = when (path) {
        "/api/register" -> json(403, "{\"error\":\"このライセンスサーバーは登録を受け付けていません。\"}")
        "/api/recover" -> json(200, "{\"success\":false}")
        "/api/get-price" -> MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(config.price)
        "/", "/checkout", "/privacy" -> FleaMarketSite.html("<html><body>app-server.example</body></html>")
        else -> FleaMarketSite.notFound()
    }

    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
}
