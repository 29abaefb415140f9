package args

import java.io.Serializable

/** Which screen EtcActivity shows: a fragment TAG. */
data class EtcArg(val dest: String?) : Serializable
