package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Color;

import org.junit.jupiter.api.function.Executable;

import testmodel.TestRoot;

/**
 * A configuration and one ground with walls under the test root, created and started as the engine
 * would past the edition check: each refusal that ends a block's create() is taken, and the steps
 * of a create() that the refusal of an embedded block cut short are done here.
 * Lengths are in meters; shapes are in pixels (10 per meter).
 */
final class NavTestModel {
	final Engine engine = new Engine();
	final TestRoot root = new TestRoot(engine);
	final PedConfiguration conf = new PedConfiguration(engine, root, null);
	final PedGround ground = new PedGround(engine, root, null);

	NavTestModel(Shape... wallShapes) {
		ShapeGroup walls = new ShapeGroup(root, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, (Object[]) wallShapes);
		conf.setParametersToDefaultValues();
		// the refusal comes from the default ground's density map; the rest of create() follows
		refused(conf::create);
		refused(conf.defaultGround::onCreate);
		refused(conf.pedTie::create);
		conf.algorithmSocialForceModel.setParametersToDefaultValues();
		conf.algorithmSocialForceModel.pedConf = conf;
		conf.algorithmSocialForceModel.create();
		refused(conf::onCreate);

		ground.setParametersToDefaultValues();
		ground.walls = walls;
		refused(ground::create);
		refused(ground::onCreate);
	}

	/** Starts the configuration (which builds the ground's network) and then the ground. */
	void start() {
		conf.start();
		ground.start();
	}

	static void refused(Executable create) {
		assertThrows(RuntimeException.class, create);
	}

	static ShapeRectangle room(double width, double height) {
		return new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, Color.black, null,
				width * 10, height * 10, 0, 1, LineStyle.LINE_STYLE_SOLID);
	}

	static ShapeLine line(double x, double y, double dx, double dy) {
		ShapeLine line = new ShapeLine();
		line.setPos(x * 10, y * 10);
		line.setDx(dx * 10);
		line.setDy(dy * 10);
		return line;
	}
}
