package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import org.junit.jupiter.api.Test;
import testmodel.TestRoot;

/**
 * Pedestrians crowded in one spot of a ground with the density map on show a higher density there
 * than in an empty spot, once the map's refresh event has sorted them into its cells.
 */
class DensityMapTest {

    @Test
    void crowdedCellReadsHigherDensityThanEmptyOne() {
        Engine engine = new Engine();
        TestRoot root = new TestRoot(engine);
        PedConfiguration configuration = new PedConfiguration(engine, root, null);
        configuration.setParametersToDefaultValues();
        PedGround ground = new PedGround(engine, root, null);
        ground.setParametersToDefaultValues();
        // The map covers 20 m by 10 m, given in pixels: 10 pixels per meter.
        ground.densityMapArea = new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0,
            Color.black, null, 200, 100, 0, 1, LineStyle.LINE_STYLE_SOLID);
        ground.enableDensityMap = true;

        // create() ends in the edition check's refusal, thrown by onCreate. Here the first refusal
        // comes from an embedded block's create(), so the block's own onCreate, which registers it
        // under the root before refusing too, is called after it.
        assertThrows(RuntimeException.class, configuration::create);
        assertThrows(RuntimeException.class, configuration::onCreate);
        assertThrows(RuntimeException.class, ground::create);
        assertThrows(RuntimeException.class, ground::onCreate);
        // configuration.start() starts its embedded blocks and then runs its own startup, which
        // builds the grounds, density maps included. Of those blocks only the default ground got
        // created before the refusal, so only it is started.
        configuration.defaultGround.start();
        configuration.onStartup();
        ground.start();

        // Four pedestrians in one 0.5 m cell around (5.2 m, 5.2 m); none near (15 m, 5 m).
        for (int i = 0; i < 4; i++) {
            Ped ped = new Ped();
            ped.posX = 5.1 + 0.1 * (i % 2);
            ped.posY = 5.1 + 0.1 * (i / 2);
            ped.ground = ground;
            ground.addPed(ped);
        }
        // The density map's refresh event (every second) sorts the pedestrians into its cells.
        engine.runUntil(1.5);

        double scale = configuration.animationScale;
        double crowded = ground.currentDensity(5.2 * scale, 5.2 * scale);
        double empty = ground.currentDensity(15 * scale, 5 * scale);
        assertTrue(crowded > 0, "crowded " + crowded);
        assertEquals(0, empty);
        // The map keeps the peak of each cell.
        assertTrue(ground.maximumDensity(5.2 * scale, 5.2 * scale) >= crowded);
        assertEquals(0, ground.maximumDensity(15 * scale, 5 * scale));
    }
}
