package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Engine;
import org.junit.jupiter.api.Test;
import testmodel.TestRoot;

/**
 * A block under a root without PedConfiguration reports the missing configuration when it starts.
 */
class MissingConfigurationTest {

    @Test
    void blockWithoutConfigurationReportsItOnStartup() {
        Engine engine = new Engine();
        TestRoot root = new TestRoot(engine);
        PedExit<Ped> exit = new PedExit<>(engine, root, null);

        // create() ends in the edition check's refusal, thrown by onCreate
        RuntimeException refusal = assertThrows(RuntimeException.class, exit::create);
        assertEquals(RuntimeException.class, refusal.getClass());

        RuntimeException error = assertThrows(RuntimeException.class, exit::start);
        assertEquals(Messages.get("PEDCONFIGURATION_E_NOTFOUND"), error.getMessage());
        assertTrue(exit.hasError);
    }
}
