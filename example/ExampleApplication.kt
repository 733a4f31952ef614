package ai.zenverex.example

import ai.zenverex.sdk.LogLevel
import ai.zenverex.sdk.ZenverexCmp
import ai.zenverex.sdk.ZenverexInitConfig
import android.app.Application

/**
 * The example host app: it initializes the SDK when it starts. The app id and version are those the
 * stand-in CMP API server holds data for (stubs/data/apps).
 */
open class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ZenverexCmp.initialize(this, ZenverexInitConfig(appID = APP_ID, appVersion = "1.0.0", logLevel = LogLevel.INFO))
    }

    companion object {
        const val APP_ID = "app-0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d"
        const val TAG = "ZenverexExample"
    }
}
