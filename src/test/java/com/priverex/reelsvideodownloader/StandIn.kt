package com.priverex.reelsvideodownloader

import java.io.File
import java.net.Socket

/**
 * Starts stubs/service/ServiceStandIn.java (the photo-sharing service's stand-in) once per JVM,
 * as its own process on 127.0.0.1:443; surefire's argLine points the service's host names at it.
 */
object StandIn {
    fun start() {
        if (runCatching { Socket("127.0.0.1", 443).close() }.isSuccess) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/service/ServiceStandIn.java", "stubs/service/data.txt",
            "target/stand-in.p12", "changeit").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Waits for the first output line, so no test connects before the server listens.
        check(process.inputStream.bufferedReader().readLine() == "ready")
    }
}
