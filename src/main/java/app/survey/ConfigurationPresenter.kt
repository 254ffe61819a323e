/*
 * Takes a configuration JSON string, stores it raw on MinoLin, decodes it into the current
 * TRConfiguration, then asks MinoLin to present content on the given activity, with errors going
 * to the given callback.
 */
package app.survey

import android.app.Activity
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.models.configuration.TRConfiguration
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class ConfigurationPresenter(
    private val activity: Activity,
    private val errorCallback: TRErrorCallback
) : (String) -> Unit {

    override fun invoke(configuration: String) {
        MinoLin.configurationString = configuration

        val json = Json(from = Json.Default) {
            encodeDefaults = true
            ignoreUnknownKeys = true
            allowStructuredMapKeys = true
            prettyPrint = true
            useArrayPolymorphism = false
        }
        // Unknown keys are skipped, but malformed JSON throws here, after configurationString is
        // already replaced and before anything is presented.
        MinoLin.currentConfiguration = json.decodeFromString<TRConfiguration>(
            MinoLin.configurationString
        )

        MinoLin.presentContentWithConfiguration(activity, errorCallback)

    }
}
