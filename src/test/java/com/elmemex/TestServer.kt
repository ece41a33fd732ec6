package com.elmemex

import android.os.Looper
import server.StubServer
import java.time.Duration
import com.elmemex.base.BaseConstant
import org.robolectric.Shadows.shadowOf

/** The stub server, started in-process once; [use] points the app at it. */
object TestServer {
    val stub by lazy { StubServer(0) }

    fun use(): StubServer {
        BaseConstant.baseUrl = "http://127.0.0.1:${stub.port()}/"
        return stub
    }
}

/** Runs the main looper (its clock too) until the condition holds (server replies come from another thread). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
