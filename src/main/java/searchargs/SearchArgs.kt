package searchargs

import java.io.Serializable

/** Extra of SearchActivity; the search screen carries no input. */
class SearchArgs : Serializable
