package b0

/** A saved-state handle's values. */
typealias a_2 = java.util.LinkedHashMap<String, Any?>
