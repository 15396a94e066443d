package i1

typealias c_2 = androidx.lifecycle.ViewModel
