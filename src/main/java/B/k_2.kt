package B

typealias k_2 = androidx.lifecycle.ViewModelProvider
