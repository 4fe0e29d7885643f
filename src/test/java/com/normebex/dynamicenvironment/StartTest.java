package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The start: the host loads the mod, and the README's example runs an earthquake. */
class StartTest extends HostTest {
    @Test
    void readmeEarthquakeShakesTheCamera() {
        assertEquals(1, host.run("/dynamicenvironment earthquake"));
        host.run("/tick step 40");
        assertTrue(host.shown.contains("The ground starts to shake..."), host.shown::toString);
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("client received ShakePacket")), host.shown::toString);
    }
}
