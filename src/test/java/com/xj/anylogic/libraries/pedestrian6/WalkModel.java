package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.function.Function;

/**
 * Test model: a configuration and one ground with the given walls under a Host root, plus helpers
 * for the flow source -> go-to -> sink that walks pedestrians over the ground. Shapes in pixels.
 */
class WalkModel {

	final Host h = new Host();
	final PedConfiguration conf;
	final PedGround ground = new PedGround(h.engine, h.root, null);

	WalkModel(Shape... walls) {
		this(h -> new PedConfiguration(h.engine, h.root, null), walls);
	}

	/** With the model's own configuration (e.g. a subclass with callbacks), made under the root. */
	WalkModel(Function<Host, PedConfiguration> newConfiguration, Shape... walls) {
		conf = newConfiguration.apply(h);
		conf.setParametersToDefaultValues();
		h.create(conf);
		ground.setParametersToDefaultValues();
		ground.walls = group(walls);
	}

	ShapeGroup group(Shape... shapes) {
		return new ShapeGroup(h.root, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, shapes);
	}

	static ShapeLine line(double x, double y, double dx, double dy) {
		return new ShapeLine(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, Color.black, dx, dy, 0, 1, 0,
				LineStyle.LINE_STYLE_SOLID);
	}

	static ShapeRectangle rect(double x, double y, double width, double height) {
		return new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, 0, Color.black, null, width, height, 0,
				1, LineStyle.LINE_STYLE_SOLID);
	}

	/** A source injecting on demand at the location, onto the ground; created. */
	PedSource<Ped> source(Shape location) {
		PedSource<Ped> source = new PedSource<>(h.engine, h.root, null) {
			@Override
			public Shape location(Ped p) {
				return location;
			}

			@Override
			public PedGround ground(Ped p) {
				return ground;
			}
		};
		source.setParametersToDefaultValues();
		source.arrivalType = PedSource.MANUAL;
		return h.create(source);
	}

	/** A go-to to the target; created. */
	PedGoTo<Ped> goTo(Shape target) {
		return goTo(new PedGoTo<>(h.engine, h.root, null) {
			@Override
			public Shape target(Ped p) {
				return target;
			}
		});
	}

	PedGoTo<Ped> goTo(PedGoTo<Ped> goTo) {
		goTo.setParametersToDefaultValues();
		return h.create(goTo);
	}

	/** A sink fed by the given go-tos; created and connected. */
	PedSink<Ped> sink(PedGoTo<?>... from) {
		PedSink<Ped> sink = new PedSink<>(h.engine, h.root, null);
		sink.setParametersToDefaultValues();
		h.create(sink);
		for (PedGoTo<?> goTo : from) {
			goTo.out.connect(sink.in);
		}
		return sink;
	}

	/** Creates the ground (after the blocks that precede it in the test) and starts the model. */
	void start() {
		h.create(ground);
		h.start();
	}
}
