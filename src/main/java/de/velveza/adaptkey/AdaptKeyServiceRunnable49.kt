package de.velveza.adaptkey

// Runs one of the service callbacks, selected by classId.
class AdaptKeyServiceRunnable49(private val classId: Int, private val service: AdaptKeyService) : Runnable {
    override fun run() {
        // Any classId outside 0 to 9 falls through to lambda49Default and never fails, so a wrong
        // id silently runs the default callback.
        when (classId) {
            0 -> AdaptKeyService.lambda49Case0(service)
            1 -> AdaptKeyService.lambda49Case1(service)
            2 -> AdaptKeyService.lambda49Case2(service)
            3 -> AdaptKeyService.lambda49Case3(service)
            4 -> AdaptKeyService.lambda49Case4(service)
            5 -> AdaptKeyService.lambda49Case5(service)
            6 -> AdaptKeyService.lambda49Case6(service)
            7 -> AdaptKeyService.lambda49Case7(service)
            8 -> AdaptKeyService.lambda49Case8(service)
            9 -> AdaptKeyService.lambda49Case9(service)
            else -> AdaptKeyService.lambda49Default(service)
        }
    }
}
