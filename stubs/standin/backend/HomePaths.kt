// Stand-in for the passenger backend's home-screen API (part of Backend, see Backend.kt): the services each city
// offers (the home tabs, from the answer file's entries whose cityCode is the city of the posted areaCode), the
// app's latest release (the answer file, or Backend.state["appRelease"] once a newer one is published) and the
// download of its package from this server.
package standin.backend

import com.google.gson.Gson
import com.google.gson.JsonParser

object HomePaths {
    const val TABS = "passenger/displayOrder/passengerSelectDisplayOrder"
    const val VERSION = "passenger/auth/app/version"
    const val DOWNLOAD = "download/passenger.apk"

    fun register() {
        Backend.handlers[TABS] = { call ->
            // a district's adcode names its city in the first four digits (140106 -> 140100)
            val city = call.params["areaCode"]?.asString.orEmpty().take(4).padEnd(6, '0')
            val all = JsonParser.parseString(Backend.file(TABS)!!).asJsonObject["data"].asJsonArray
            Backend.ok(all.filter { it.asJsonObject["cityCode"].asString == city })
        }
        Backend.handlers[VERSION] = { call ->
            @Suppress("UNCHECKED_CAST")
            val release = (Backend.state["appRelease"]
                ?: Gson().fromJson(JsonParser.parseString(Backend.file(VERSION)!!).asJsonObject["data"], Map::class.java))
                as Map<String, Any?>
            val url = release["downloadUrl"].toString()
            // the package is served by this server: a relative address is made whole with the host the app called
            Backend.ok(release + ("downloadUrl" to if (url.startsWith("http")) url else "http://${call.headers["host"]}/$url"))
        }
        Backend.handlers[DOWNLOAD] = {
            val release = Backend.state["appRelease"] as Map<*, *>?
            "stand-in package of version ${release?.get("versionName") ?: "1.0"}\n".repeat(2048)
        }
    }
}
