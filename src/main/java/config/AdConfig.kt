package config

import android.content.Context

/**
 * Ad settings handed to the list presenters; the callers use only its constructor.
 */
class AdConfig(val context: Context)
