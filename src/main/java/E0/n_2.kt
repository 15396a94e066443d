package E0

typealias n_2 = androidx.savedstate.SavedStateRegistry
