package i0

typealias d = androidx.savedstate.SavedStateRegistryOwner
