package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A block under a root without PedConfiguration reports the missing configuration when it starts.
 */
class MissingConfigurationTest {

    @Test
    void blockWithoutConfigurationReportsItOnStartup() {
        Host h = new Host();
        PedExit<Ped> exit = new PedExit<>(h.engine, h.root, null);
        exit.setParametersToDefaultValues();
        h.create(exit);

        RuntimeException error = assertThrows(RuntimeException.class, h::start);
        assertEquals(Messages.get("PEDCONFIGURATION_E_NOTFOUND"), error.getMessage());
        assertTrue(exit.hasError);
    }
}
