package I1

typealias m_2 = kotlinx.coroutines.Dispatchers
