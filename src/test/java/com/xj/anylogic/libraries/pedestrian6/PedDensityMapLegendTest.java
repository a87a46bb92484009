package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/**
 * A legend of a ground's density map: its 10 x 210 colour bar shows the map's colours from the
 * critical density at the top down to 0, and follows changes of the ground's colorScheme and
 * criticalDensity.
 */
class PedDensityMapLegendTest {

	final WalkModel m = WalkModel.onDefaultGround();
	final Host h = m.h;

	PedDensityMapLegend legend(PedGround ground) {
		if (ground != null) {
			ground.enableDensityMap = true;
			h.create(ground);
		}
		PedDensityMapLegend legend = new PedDensityMapLegend(h.engine, h.root, null);
		legend.setParametersToDefaultValues();
		legend.ground = ground;
		h.create(legend);
		h.start();
		return legend;
	}

	/** The colour of row y of the bar, as the legend draws it. */
	static Color bar(PedDensityMapLegend legend, int y) {
		BufferedImage image = new BufferedImage(10, 210, BufferedImage.TYPE_INT_ARGB);
		legend.onShapeGroupDraw(2, 0, null, image.createGraphics());
		return new Color(image.getRGB(5, y), true);
	}

	@Test
	void legendFollowsColorSchemeAndCriticalDensityOfItsGround() {
		PedGround ground = new PedGround(h.engine, h.root, null) {
			@Override public Color customDensityColor(double density) {
				return density > 2 ? Color.green : Color.blue;
			}
		};
		ground.setParametersToDefaultValues();
		PedDensityMapLegend legend = legend(ground);
		Color logarithmicTop = bar(legend, 0);
		assertNotEquals(Color.red, logarithmicTop);
		assertEquals(255, logarithmicTop.getAlpha());

		// Linear: the critical density is pure red, half of it hue 80 of 255.
		ground.set_colorScheme(PedGround.LINEAR_COLOR_SCHEME);
		assertEquals(Color.red, bar(legend, 0));
		assertEquals(new Color(30, 255, 0), bar(legend, 105));

		// Custom: the ground's own colours for the bar's densities, 1.5 at the top and less below.
		ground.set_colorScheme(PedGround.CUSTOM_COLOR_SCHEME);
		assertEquals(Color.blue, bar(legend, 0));
		// Critical density 3: the rows above 2 (the top third) turn green.
		ground.set_criticalDensity(3);
		assertEquals(Color.green, bar(legend, 0));
		assertEquals(Color.green, bar(legend, 69));
		assertEquals(Color.blue, bar(legend, 71));
	}

	/** Without a ground the legend shows the default ground's map. */
	@Test
	void legendWithoutGroundFollowsTheDefaultGroundsMap() {
		PedDensityMapLegend legend = legend(null);
		assertNotEquals(Color.red, bar(legend, 0));
		m.conf.defaultGround.set_colorScheme(PedGround.LINEAR_COLOR_SCHEME);
		assertEquals(Color.red, bar(legend, 0));
	}
}
